package core2.maz.com.core2.utills;

import android.graphics.Color;
import android.text.TextUtils;

import core2.maz.com.core2.data.cache.CachingManager;

/** The app's theme colours, from the feed. */
public final class ColorUtils {
    private ColorUtils() {
    }

    public static String getPrimaryColor() {
        String color = CachingManager.getAppFeed().getPrimaryColor();
        return TextUtils.isEmpty(color) ? "#FFFFFF" : color;
    }

    /** A light theme: the primary colour is bright (dark text goes on it). */
    public static boolean isLightColorTheme() {
        int color = CachingManager.getColor(getPrimaryColor());
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }
}
