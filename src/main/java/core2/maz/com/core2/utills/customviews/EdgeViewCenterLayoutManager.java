package core2.maz.com.core2.utills.customviews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A vertical list whose items run edge to edge: full width, images at 16:9. */
public class EdgeViewCenterLayoutManager extends LinearLayoutManager {
    private final Context context;

    public EdgeViewCenterLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public int getWidthOfItemView() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeightOfImageView() {
        return getWidthOfItemView() * 9 / 16;
    }
}
