package core2.maz.com.core2.features.mazidfeeds;

import core2.maz.com.core2.data.model.Menu;

/** MazId feeds: sections whose children follow the signed-in user (refreshed on resume). */
public final class MazIdUtils {
    private MazIdUtils() {
    }

    /** The section is a MazId feed, or, withParents, lies inside one. */
    public static boolean isMazIdFeedType(Menu menu, boolean withParents) {
        for (Menu m = menu; m != null; m = withParents ? m.getParent() : null) {
            if (m.mazIdFeed) return true;
        }
        return false;
    }
}
