/*
 * Sizes fullTile images to the screen width divided by a column count, with a 16:9 height. The
 * rest of the binding is left to SectionItemsAdapter.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;

import java.util.ArrayList;

/** The fullTile layout: one full-width 16:9 tile a row. */
public class FullTileFragmentAdapter extends SectionItemsAdapter {
    private final int columns;

    public FullTileFragmentAdapter(Activity activity, ArrayList<ItemNAd> itemNAds, RecyclerFragment fragment, int sectionIdentifier, int columns,
                                   boolean isComingFromSave, String mazIdIdentifier, boolean locked) {
        super(activity, itemNAds, R.layout.item_section_card, locked, fragment);
        // Clamped to at least one so the division in sizeImage never divides by zero or by a
        // negative count. For example, 0 becomes 1.
        this.columns = Math.max(1, columns);
    }

    @Override
    protected void sizeImage(ItemViewHolder holder, ViewGroup.LayoutParams params, int position) {
        // Read from the current display metrics on each bind. A 1080 px screen with 2 columns
        // gives 540x303.
        params.width = context.getResources().getDisplayMetrics().widthPixels / columns;
        params.height = params.width * 9 / 16;
    }
}
