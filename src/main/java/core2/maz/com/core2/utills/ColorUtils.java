package core2.maz.com.core2.utills;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The app's theme colours. */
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
}
