/*
 * Each adapter position is one MosaicArticleModel row, and its items list holds the cards for that
 * row. A row is a bare LinearLayout that is emptied and refilled on every bind, with one inflated
 * item_section_card per Menu. The screen width is split equally among those cards. Taps go to the
 * fragment with the card's index in the flat itemNAds list, so that list and rows must describe
 * the same items. Paging appends to itemNAds but swaps rows wholesale. MazId updates replace both
 * lists without notifying the view.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MosaicArticleModel;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;

import java.util.ArrayList;

/** The mosaic layout: rows of one wide item or two side by side (AppUtils.prepareModel). */
public class MosaicFragmentAdapter extends RecyclerView.Adapter<MosaicFragmentAdapter.RowViewHolder> {
    private final Activity activity;
    private final ArrayList<ItemNAd> itemNAds;
    private ArrayList<MosaicArticleModel> rows;
    private final RecyclerFragment fragment;
    private final boolean locked;

    public MosaicFragmentAdapter(Activity activity, ArrayList<ItemNAd> itemNAds, ArrayList<MosaicArticleModel> rows, int sectionIdentifier,
                                 int screenHeight, RecyclerFragment fragment, boolean isComingFromSave, String mazIdIdentifier, boolean locked) {
        this.activity = activity;
        // The list is copied so later appends never touch the caller's list. A null list becomes
        // empty.
        this.itemNAds = itemNAds == null ? new ArrayList<>() : new ArrayList<>(itemNAds);
        // Rows are kept as given and may be null; getItemCount then reports zero.
        this.rows = rows;
        this.fragment = fragment;
        this.locked = locked;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A LinearLayout is horizontal by default, which places the cells of a row side by side.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        // A recycled row may still hold the cards of another row, so they are removed before new
        // ones are added.
        row.removeAllViews();
        ArrayList<Menu> cells = rows.get(position).items;
        // Integer division of the screen width. For example, 1080px with two cells gives 540px
        // each.
        int width = activity.getResources().getDisplayMetrics().widthPixels / cells.size();
        for (Menu menu : cells) {
            View cell = LayoutInflater.from(activity).inflate(R.layout.item_section_card, row, false);
            SectionItemsAdapter.ItemViewHolder views = new SectionItemsAdapter.ItemViewHolder(cell);
            views.tvTitle.setText(menu.getTitle());
            // A lone cell gets a 16:9 image: width 1080 gives 1080*9/16 = 607px high. Each cell of
            // a pair gets a square image, for example 540x540.
            views.ivImage.setLayoutParams(new LinearLayout.LayoutParams(width, cells.size() == 1 ? width * 9 / 16 : width));
            views.ivImage.loadImage(menu.getImage());
            // The lock shows when the whole section is locked or PurchaseHelper reports this item
            // locked.
            views.ivLock.setVisibility(locked || PurchaseHelper.getInstance().isLocked(menu, false) ? View.VISIBLE : View.GONE);
            // indexOf compares with equals. A menu not found in itemNAds yields -1.
            cell.setOnClickListener(v -> fragment.onRowClickedEvent(menu, itemNAds.indexOf(menu), null, false, null, false));
            row.addView(cell);
        }
    }

    @Override
    public int getItemCount() {
        return rows == null ? 0 : rows.size();
    }

    public void addPageItems(ArrayList<Menu> menus, ArrayList<MosaicArticleModel> newRows) {
        itemNAds.addAll(menus);
        // Rows are replaced, not appended. newRows must therefore hold the earlier pages' rows
        // too, or they vanish on the full rebind.
        rows = newRows;
        notifyDataSetChanged();
    }

    /**
     * Nothing is notified here, so the caller must refresh the view after this call.
     */
    public void setUpdatedMazIdItems(ArrayList<Menu> menus, ArrayList<MosaicArticleModel> newRows) {
        itemNAds.clear();
        itemNAds.addAll(menus);
        rows = newRows;
    }

    /**
     * The holder only wraps the row; all cell views are rebuilt in onBindViewHolder.
     */
    static class RowViewHolder extends RecyclerView.ViewHolder {
        RowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
