package core2.maz.com.core2.features.dynamiclist;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.utills.AppUtils;

/** Dynamic lists: sections whose children the server fills in. */
public final class DynamicListUtils {
    private DynamicListUtils() {
    }

    /** The section is a dynamic list, or, withParents, lies inside one. */
    public static boolean isDynamicListFeed(Menu menu, boolean withParents) {
        for (Menu m = menu; m != null; m = withParents ? m.getParent() : null) {
            if (m.isDynamicList()) return true;
        }
        return false;
    }

    public static boolean isDynamicListFeedEmpty(Menu menu) {
        return menu != null && AppUtils.isEmpty(AppFeedManager.getMenus(menu.getIdentifier()));
    }
}
