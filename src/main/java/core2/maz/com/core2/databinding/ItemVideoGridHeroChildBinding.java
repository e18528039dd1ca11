/*
 * Wraps one hero child cell of the video grid: its card, lock icon, title and constraint layout.
 * Each view is looked up by id once, when the cell is bound, so adapters reach them as fields.
 */
package core2.maz.com.core2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import core2.maz.com.core2.R;
import core2.maz.com.core2.ui.themes.videogrid.MazCardView;

/** View binding of layout/item_video_grid_hero_child.xml. */
public final class ItemVideoGridHeroChildBinding {
    private final View rootView;
    public final MazCardView mcvVideoGrid;
    public final ImageView ivLock;
    public final TextView tvTitle;
    public final ConstraintLayout cvVideoItemParent;

    /**
     * Missing views are not reported; each lookup that finds nothing leaves its field null.
     */
    private ItemVideoGridHeroChildBinding(View rootView) {
        this.rootView = rootView;
        mcvVideoGrid = rootView.findViewById(R.id.mcvVideoGrid);
        ivLock = rootView.findViewById(R.id.ivLock);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        cvVideoItemParent = rootView.findViewById(R.id.cvVideoItemParent);
    }

    public View getRoot() {
        return rootView;
    }

    public static ItemVideoGridHeroChildBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the inflater returns parent, so the lookups search parent
        // rather than only the new cell.
        return bind(inflater.inflate(R.layout.item_video_grid_hero_child, parent, attachToParent));
    }

    public static ItemVideoGridHeroChildBinding bind(View rootView) {
        return new ItemVideoGridHeroChildBinding(rootView);
    }
}
