/*
 * Reads the font names and header style from the fonts section of the cached app feed. When the
 * feed has no fonts section, an empty Fonts object is used in its place. getTypeface loads a named
 * font file from the app's assets.
 */
package core2.maz.com.core2.managers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import core2.maz.com.core2.Core2Application;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;

/** The feed's fonts (files under assets/fonts) and header style. */
public final class FontManger {
    private FontManger() {
    }

    private static Feed.Fonts fonts() {
        Feed.Fonts fonts = CachingManager.getAppFeed().fonts;
        // With no fonts in the feed, each getter reads the defaults of a new Feed.Fonts instead of
        // failing on null.
        return fonts == null ? new Feed.Fonts() : fonts;
    }

    /** The named font, or null when none is named or it can't be read. */
    public static Typeface getTypeface(String name) {
        if (TextUtils.isEmpty(name)) return null;
        // An asset that is missing or cannot be read makes createFromAsset throw, and the caller
        // gets null in place of a font.
        try {
            return Typeface.createFromAsset(Core2Application.getContext().getAssets(), "fonts/" + name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getPrimaryFontName(Context context) {
        return fonts().primaryFont;
    }

    public static String getSecondaryFontName(Context context) {
        return fonts().secondaryFont;
    }

    public static String getHeaderFontName(Context context) {
        return fonts().headerFont;
    }

    public static String getHeaderColor(Context context) {
        return fonts().headerColor;
    }

    public static boolean isHeaderCaps(Context context) {
        return fonts().headerCaps;
    }
}
