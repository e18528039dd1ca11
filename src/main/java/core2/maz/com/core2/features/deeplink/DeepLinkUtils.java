package core2.maz.com.core2.features.deeplink;

import android.net.Uri;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

/** Opens a link into the app: a top-level section by its identifier (the link's last segment), else the address. */
public final class DeepLinkUtils {
    private DeepLinkUtils() {
    }

    public static void handleDeeplink(MainActivity activity, String url) {
        String id = Uri.parse(url).getLastPathSegment();
        ArrayList<Menu> sections = AppFeedManager.getTopMenus();
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getIdentifier().equals(id)) {
                activity.getViewPager().setCurrentItem(i);
                return;
            }
        }
        AppUtils.openIntentForURL(activity, url);
    }
}
