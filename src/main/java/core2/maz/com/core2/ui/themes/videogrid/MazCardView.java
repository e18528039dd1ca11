/*
 * Wraps a MazImageView that the card creates itself, center-cropped. setCornerData sizes the image
 * from a PointF whose x is the width and y the height, both converted by dipToPixels. It also sets
 * a 6 corner radius, or none when shouldDisableCornerRadius holds, and then loads the item's
 * image.
 */
package core2.maz.com.core2.ui.themes.videogrid;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.maz.customLayouts.image.MazImageView;

import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;

/** A rounded card showing an item's image at a given size (in dp). */
public class MazCardView extends CardView {
    private final MazImageView imageView;

    public MazCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new MazImageView(context);
        // CENTER_CROP fills the given box and crops the overflow, so images of another aspect
        // ratio leave no gaps.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
    }

    public void setCornerData(Menu menu, PointF dimen) {
        setRadius(GenericUtilsKt.shouldDisableCornerRadius() ? 0 : AppUtils.dipToPixels(getContext(), 6));
        LayoutParams params = new LayoutParams((int) AppUtils.dipToPixels(getContext(), dimen.x), (int) AppUtils.dipToPixels(getContext(), dimen.y));
        imageView.setLayoutParams(params);
        // The title doubles as the image's accessibility description.
        imageView.setContentDescription(menu.getTitle());
        imageView.loadImage(menu.getImage());
    }
}
