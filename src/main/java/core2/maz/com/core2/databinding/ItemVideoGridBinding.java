/*
 * Wraps an inflated video grid row: its title, its purchase header, an inner list of items and its
 * outer constraint layout. Each view is looked up by id once, when the row is bound, so adapters
 * reach them as fields.
 */
package core2.maz.com.core2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.ui.themes.videogrid.CtaHeader;

/** View binding of layout/item_video_grid.xml. */
public final class ItemVideoGridBinding {
    private final View rootView;
    public final TextView tvTitle;
    public final CtaHeader ctaHeader;
    public final RecyclerView rvItems;
    public final ConstraintLayout clVideoItemParent;

    /**
     * The lookups never throw; a view missing from the layout leaves its field null, and callers
     * find that out only when they use it.
     */
    private ItemVideoGridBinding(View rootView) {
        this.rootView = rootView;
        tvTitle = rootView.findViewById(R.id.tvTitle);
        ctaHeader = rootView.findViewById(R.id.ctaHeader);
        rvItems = rootView.findViewById(R.id.rvItems);
        clVideoItemParent = rootView.findViewById(R.id.clVideoItemParent);
    }

    public View getRoot() {
        return rootView;
    }

    public static ItemVideoGridBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the inflater returns parent, so the fields are looked up inside
        // parent rather than inside the new row.
        return bind(inflater.inflate(R.layout.item_video_grid, parent, attachToParent));
    }

    public static ItemVideoGridBinding bind(View rootView) {
        return new ItemVideoGridBinding(rootView);
    }
}
