package core2.maz.com.core2.data.cache;

import android.graphics.Color;
import android.text.TextUtils;

import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;

/** The loaded app feed and what the screens read from it. */
public final class CachingManager {
    private static Feed appFeed;

    private CachingManager() {
    }

    public static void setAppFeed(Feed feed) {
        appFeed = feed;
    }

    /** The feed, or an empty one before it loads. */
    public static Feed getAppFeed() {
        if (appFeed == null) appFeed = new Feed();
        return appFeed;
    }

    public static Feed.LoginUiMetaData getLoginUiMetaData() {
        Feed.LoginUiMetaData data = getAppFeed().loginUiMetaData;
        return data == null ? new Feed.LoginUiMetaData() : data;
    }

    /** A colour string of the feed ("#RRGGBB"); black when it is empty or not a colour. */
    public static int getColor(String color) {
        if (TextUtils.isEmpty(color)) return Color.BLACK;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /** The feed's downloads settings, or the defaults. */
    public static core2.maz.com.core2.data.api.responsemodel.Download getDownload() {
        core2.maz.com.core2.data.api.responsemodel.Download download = getAppFeed().download;
        return download == null ? new core2.maz.com.core2.data.api.responsemodel.Download() : download;
    }

    /** Whether the section shows the app-wide purchase banner: a locked section with access rules. */
    public static boolean showGlobalCta(Menu parent) {
        return parent != null && parent.menuAccess != null;
    }
}
