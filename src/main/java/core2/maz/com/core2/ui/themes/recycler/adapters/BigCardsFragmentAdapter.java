/*
 * Sizes each card image of the bigcards section layout from a per-position pattern and a total
 * width. The rest of the card binding is left to SectionItemsAdapter.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;

import java.util.ArrayList;

/** The bigcards layout: by the pattern, a full-width 16:9 card (1) or a half-width one (0). */
public class BigCardsFragmentAdapter extends SectionItemsAdapter {
    private final ArrayList<Integer> pattern;
    private final int width;

    public BigCardsFragmentAdapter(Activity activity, ArrayList<ItemNAd> itemNAds, RecyclerFragment fragment, ArrayList<Integer> pattern, int width, int sectionIdentifier) {
        super(activity, itemNAds, R.layout.item_section_card, false, fragment);
        this.pattern = pattern;
        this.width = width;
    }

    @Override
    protected void sizeImage(ItemViewHolder holder, ViewGroup.LayoutParams params, int position) {
        // Positions past the pattern's end are big. With width 1080, pattern 1 gives 1080x607 and
        // pattern 0 gives 540x303, since integer division truncates.
        boolean big = position >= pattern.size() || pattern.get(position) == 1;
        params.width = big ? width : width / 2;
        params.height = params.width * 9 / 16;
    }
}
