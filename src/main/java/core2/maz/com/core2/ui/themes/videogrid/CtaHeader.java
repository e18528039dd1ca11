/*
 * Builds three full-width TextViews in code and stacks them vertically. From top to bottom they
 * are the in-app purchase, subscription one and subscription two. setCtaData fills each line from
 * the item's MenuAccess: a line is hidden when its product is null, and its label falls back to
 * the product when no title is set. A tap reports the item and the matching CtaBehavior to the
 * given callback.
 */
package core2.maz.com.core2.ui.themes.videogrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.themes.recycler.adapters.VideoGridFragmentAdapter;

/** A locked row's call to action: one tappable line per way to buy it. */
public class CtaHeader extends LinearLayout {
    private final TextView tvCtaAction;
    private final TextView tvSubOne;
    private final TextView tvSubTwo;

    /**
     * Only the XML-inflation constructor exists, so the view must be created from a layout.
     */
    public CtaHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The order of these calls fixes the order of the lines on screen.
        tvCtaAction = action(context);
        tvSubOne = action(context);
        tvSubTwo = action(context);
    }

    private TextView action(Context context) {
        TextView view = new TextView(context);
        // The mosaic_view_margin dimension pads all four sides of every line.
        int padding = getResources().getDimensionPixelSize(R.dimen.mosaic_view_margin);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(getResources().getColor(R.color.cta_background));
        view.setTextColor(getResources().getColor(R.color.white));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Only the first line is exposed to callers.
     */
    public TextView getTvCtaAction() {
        return tvCtaAction;
    }

    public void setCtaData(Menu menu, VideoGridFragmentAdapter.CtaClickedInterface callback) {
        Menu.MenuAccess access = menu.getMenuAccess();
        show(tvCtaAction, access.iap, access.iapTitle, menu, CtaBehavior.IAP, callback);
        show(tvSubOne, access.subscriptionOne, access.subscriptionOneTitle, menu, CtaBehavior.SUB_ONE, callback);
        show(tvSubTwo, access.subscriptionTwo, access.subscriptionTwoTitle, menu, CtaBehavior.SUB_TWO, callback);
    }

    private void show(TextView view, String product, String title, Menu menu, CtaBehavior type, VideoGridFragmentAdapter.CtaClickedInterface callback) {
        // Hidden lines still get text and a listener; only their visibility changes.
        view.setVisibility(product == null ? View.GONE : View.VISIBLE);
        // A null title shows the product value itself.
        view.setText(title == null ? product : title);
        // Each call to setCtaData replaces the listeners, so the latest item and callback win.
        view.setOnClickListener(v -> callback.onCtaClicked(menu, type));
    }
}
