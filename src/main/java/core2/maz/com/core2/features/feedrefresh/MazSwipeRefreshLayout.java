/*
 * Adds no behaviour to SwipeRefreshLayout; its two constructors let it be created in code or
 * inflated from XML with attributes.
 */
package core2.maz.com.core2.features.feedrefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** The pull-to-refresh frame of the section lists. */
public class MazSwipeRefreshLayout extends SwipeRefreshLayout {
    public MazSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MazSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
