package core2.maz.com.core2.utills;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core2.maz.com.core2.data.cache.CachingManager;

/** The app's theme colours, from the feed. */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** Light theme: dark title and text, dark icon, light background; null views are skipped. */
    public static void setLightThemeColors(TextView title, TextView text, ImageView icon, View background) {
        if (title != null) title.setTextColor(Color.BLACK);
        if (text != null) text.setTextColor(Color.DKGRAY);
        if (icon != null) icon.setImageTintList(ColorStateList.valueOf(Color.BLACK));
        if (background != null) background.setBackgroundColor(Color.WHITE);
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
