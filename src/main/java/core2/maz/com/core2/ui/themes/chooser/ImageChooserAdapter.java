package core2.maz.com.core2.ui.themes.chooser;

import android.content.Context;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.themes.recycler.adapters.SectionItemsAdapter;

import java.util.ArrayList;

/**
 * The image chooser: every item as a full-width image of a fixed height (the fill count sizes
 * nothing here); a tap goes to the fragment, which keeps the toolbar fixed when the list fits the screen.
 */
public class ImageChooserAdapter extends SectionItemsAdapter {
    private final ImageChooserFragment fragment;
    private final int screenWidth;
    private final int fixedHeight;

    public ImageChooserAdapter(Context context, ArrayList<Menu> menus, int sectionIdentifier, ImageChooserFragment fragment,
                               int screenWidth, int fillScreenCount, int fixedHeight, boolean locked) {
        super(context, menus, R.layout.item_section_card, locked, null);
        this.fragment = fragment;
        this.screenWidth = screenWidth;
        this.fixedHeight = fixedHeight;
    }

    @Override
    protected void sizeImage(ItemViewHolder holder, ViewGroup.LayoutParams params, int position) {
        params.width = screenWidth;
        params.height = fixedHeight;
    }

    @Override
    protected void onItemClick(Menu menu, int position) {
        fragment.onRowClickedEvent(menu, position, !fragment.isFillScreen());
    }
}
