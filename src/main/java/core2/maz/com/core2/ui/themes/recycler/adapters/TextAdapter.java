/*
 * Uses the row layout and never passes the section lock. A lock icon appears only when
 * PurchaseHelper reports the item itself locked.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;

import java.util.ArrayList;

/** The text layout: titles only. */
public class TextAdapter extends SectionItemsAdapter {
    public TextAdapter(Activity activity, ArrayList<Menu> menus, int sectionIdentifier, RecyclerFragment fragment) {
        super(activity, menus, R.layout.item_section_row, false, fragment);
    }

    @Override
    protected void sizeImage(ItemViewHolder holder, ViewGroup.LayoutParams params, int position) {
        // Hiding the image here makes the base adapter's visibility check skip loadImage, so no
        // image is fetched.
        holder.ivImage.setVisibility(View.GONE);
    }
}
