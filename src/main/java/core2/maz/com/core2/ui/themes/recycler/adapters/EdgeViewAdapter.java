/*
 * Gives every image in the edge layout the width and height passed in by the caller, independent
 * of position. SectionItemsAdapter does the rest of the binding.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.content.Context;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;

import java.util.ArrayList;

/** The edge layout: edge-to-edge images of the given width and height. */
public class EdgeViewAdapter extends SectionItemsAdapter {
    private final int width;
    private final int height;

    public EdgeViewAdapter(Context context, ArrayList<ItemNAd> itemNAds, int width, int height, RecyclerFragment fragment, int sectionIdentifier,
                           boolean isComingFromSave, String mazIdIdentifier, boolean locked) {
        super(context, itemNAds, R.layout.item_section_card, locked, fragment);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void sizeImage(ItemViewHolder holder, ViewGroup.LayoutParams params, int position) {
        // No aspect ratio is applied here, so the caller's height is used as it is. For example,
        // 1080 and 300 give a 1080x300 image whatever the picture's own shape.
        params.width = width;
        params.height = height;
    }
}
