/*
 * Sizes every card image of the cards layout to a fixed width whatever its position. The height is
 * derived from that width, and the rest of the binding is left to SectionItemsAdapter.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

/** The cards layout: a horizontal row of 16:9 cards, 240dp wide. */
public class CardFragmentAdapter extends SectionItemsAdapter {

    public CardFragmentAdapter(Activity activity, ArrayList<ItemNAd> itemNAds, RecyclerFragment fragment, int sectionIdentifier, boolean isComingFromSave,
                               String mazIdIdentifier, boolean locked, Menu parent) {
        super(activity, itemNAds, R.layout.item_section_card, locked, fragment);
    }

    @Override
    protected void sizeImage(ItemViewHolder holder, ViewGroup.LayoutParams params, int position) {
        // The dp value is converted to pixels for this context's screen, and the height is 9/16 of
        // the result. For example, a 480 px width gives a 270 px height.
        params.width = (int) AppUtils.dipToPixels(context, 240);
        params.height = params.width * 9 / 16;
    }
}
