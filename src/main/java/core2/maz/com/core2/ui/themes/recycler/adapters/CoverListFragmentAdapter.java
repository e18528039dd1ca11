/*
 * Sizes cover images of the coverList layout to one given width and picks the height from the item
 * layout code. SectionItemsAdapter binds everything else in the row.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.content.Context;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;

import java.util.ArrayList;

/** The coverList layout: covers of the given width, 16:9 for content and square for sections (item layout code 2). */
public class CoverListFragmentAdapter extends SectionItemsAdapter {
    private final int itemLayoutCode;
    private final int width;

    public CoverListFragmentAdapter(Context context, ArrayList<Menu> menus, int sectionIdentifier, RecyclerFragment fragment, int itemLayoutCode, int width,
                                    boolean isComingFromSave, String mazIdIdentifier, boolean locked) {
        super(context, menus, R.layout.item_section_card, locked, fragment);
        this.itemLayoutCode = itemLayoutCode;
        this.width = width;
    }

    @Override
    protected void sizeImage(ItemViewHolder holder, ViewGroup.LayoutParams params, int position) {
        params.width = width;
        // Code 2 gives a square and any other code gives 16:9. With width 400, code 2 is 400x400
        // and code 1 is 400x225 after truncating division.
        params.height = itemLayoutCode == 2 ? width : width * 9 / 16;
    }
}
