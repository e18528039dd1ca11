/*
 * Adds no list handling of its own; the shared adapter does that, with the row layout
 * item_section_row. The only change is to the image size and text colour. In squared mode every
 * non-header thumbnail is given a 72 square and a white title. Otherwise the layout's own image
 * size and text colour stay.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

/** The list layout (thumbnail and title a row) and the squared one (square thumbnails, light text on black). */
public class ListViewAdapter extends SectionItemsAdapter {
    private final boolean isSquared;

    public ListViewAdapter(ArrayList<ItemNAd> itemNAds, Activity activity, RecyclerFragment fragment, int sectionIdentifier, boolean isComingFromSave,
                           String mazIdIdentifier, boolean locked, boolean isSquared) {
        super(activity, itemNAds, R.layout.item_section_row, locked, fragment);
        this.isSquared = isSquared;
    }

    @Override
    protected void sizeImage(ItemViewHolder holder, ViewGroup.LayoutParams params, int position) {
        // isSquared is final, so every holder bound by one adapter goes through the same branch.
        // The white colour therefore never has to be reset for recycled rows.
        if (isSquared) {
            params.width = (int) AppUtils.dipToPixels(context, 72);
            // Height copies the converted width, so the thumbnail stays square whatever pixel
            // value dipToPixels returns.
            params.height = params.width;
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.white));
        }
    }
}
