/*
 * Uses the card layout and forces one fixed image size, in pixels, given by the caller. That size
 * is applied to every non-header item on each bind, overriding the layout's own. Title, lock and
 * taps come from the shared adapter unchanged.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;

import java.util.ArrayList;

/** The simpleGrid layout: a grid of thumbnails of the given size. */
public class SimpleGridAdapter extends SectionItemsAdapter {
    private final int width;
    private final int height;

    public SimpleGridAdapter(Activity activity, ArrayList<Menu> menus, RecyclerFragment fragment, int width, int height, int sectionIdentifier, boolean locked) {
        super(activity, menus, R.layout.item_section_card, locked, fragment);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void sizeImage(ItemViewHolder holder, ViewGroup.LayoutParams params, int position) {
        // Width and height are the same for every item, whatever its position.
        params.width = width;
        params.height = height;
    }
}
