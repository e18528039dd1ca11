/*
 * Lays out a hero section as vertical rows, each a horizontal RecyclerView of items from
 * HeroGridChildAdapter, with header rows drawn as a title only. A row's items come from
 * AppFeedManager's cache when the row is the parent or a menu, and otherwise the row alone is
 * shown. With pagination on, a scroll listener fetches the row's next page through
 * PaginationUtils, which records page state in AppFeedManager.pageNumMap. A row's child scroll
 * position is kept in static MainActivity fields; scrollToPosition writes them and binding that
 * row again applies them.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.CurrentPageInfo;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.databinding.CustomHeaderVideoBinding;
import core2.maz.com.core2.databinding.ItemVideoGridBinding;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.pagination.PaginationScrollListener;
import core2.maz.com.core2.ui.pagination.PaginationUtils;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;

import java.util.ArrayList;

/**
 * The hero layout: one row per child menu, its items side by side (HeroGridChildAdapter); the
 * first row is the wide hero slider. A section of plain content is one row of itself.
 */
public class HeroSliderGridFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final ArrayList<Menu> menus;
    private final RecyclerFragment fragment;
    private final Menu parent;

    public HeroSliderGridFragmentAdapter(Activity activity, ArrayList<Menu> menus, RecyclerFragment fragment, int sectionIdentifier,
                                         Menu parent, boolean isContentMenu) {
        this.activity = activity;
        // Copied so addPageItems can append without touching the caller's list; null becomes an
        // empty list.
        this.menus = menus == null ? new ArrayList<>() : new ArrayList<>(menus);
        this.fragment = fragment;
        this.parent = parent;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows get their own view type, so onCreateViewHolder inflates the header layout
        // only for them.
        return "header".equalsIgnoreCase(menus.get(position).getType()) ? 1 : 101;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(group.getContext());
        View view = viewType == 1 ? CustomHeaderVideoBinding.inflate(inflater, group, false).getRoot()
                : ItemVideoGridBinding.inflate(inflater, group, false).getRoot();
        // A plain anonymous holder is enough because binding rebinds the views from itemView every
        // time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Menu row = menus.get(position);
        if (getItemViewType(position) == 1) {
            CustomHeaderVideoBinding.bind(holder.itemView).tvHeader.setText(row.getTitle());
            return;
        }
        ItemVideoGridBinding binding = ItemVideoGridBinding.bind(holder.itemView);
        binding.tvTitle.setText(row.getTitle());
        // The first row is the hero slider and shows no title.
        binding.tvTitle.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        ArrayList<Menu> children = null;
        // Only the parent itself or a menu row looks up cached children. A content row, or a menu
        // with nothing cached, becomes a one-item row of itself. Paging is only on when the
        // children came from the cache.
        if (row == parent || "menu".equalsIgnoreCase(row.getType())) children = AppFeedManager.getMenus(row.getIdentifier());
        boolean paged = children != null && GenericUtilsKt.isPaginationEnabled();
        if (children == null) {
            children = new ArrayList<>();
            children.add(row);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        binding.rvItems.setLayoutManager(layoutManager);
        HeroGridChildAdapter adapter = new HeroGridChildAdapter(activity, row, children, fragment,
                row.getThumbnailOrientationCode(parent), fragment, position, PurchaseHelper.getInstance().isLocked(row));
        binding.rvItems.setAdapter(adapter);
        // Holders are recycled across rows, so the previous row's paging listener is cleared
        // first. Otherwise a recycled row would fetch pages for the row it showed before.
        binding.rvItems.clearOnScrollListeners();
        if (paged) {
            // The row's next page, as VideoGridFragmentAdapter's rows load theirs.
            binding.rvItems.addOnScrollListener(new PaginationScrollListener(layoutManager) {
                private boolean loading;

                @Override
                protected void loadMoreItems() {
                    loading = true;
                    // Requests the recorded page plus one, or page 2 when nothing is recorded. For
                    // example, a recorded page 3 asks for page 4.
                    CurrentPageInfo info = AppFeedManager.pageNumMap.get(row.getIdentifier());
                    PaginationUtils.getPageItemFeed(row, (info == null ? 1 : info.getPageNum()) + 1, false, (data, isLastPage) -> {
                        // The loading flag is cleared on every answer, failed ones included, so
                        // the next scroll can try again. A null or empty page adds nothing.
                        loading = false;
                        if (!AppUtils.isEmpty(data)) adapter.addPageItems(data);
                    });
                }

                @Override
                public boolean isLastPage() {
                    CurrentPageInfo info = AppFeedManager.pageNumMap.get(row.getIdentifier());
                    // Until a page has been recorded, the row never counts as last.
                    return info != null && Boolean.TRUE.equals(info.getLastPage());
                }

                @Override
                public boolean isLoading() {
                    return loading;
                }
            });
        }
        // A saved child scroll is restored only when both the row position and the identifier
        // match, so rows that shifted do not scroll the wrong row.
        if (position == MainActivity.gridRVPos && row.getIdentifier().equals(MainActivity.gridRVMenuID)) {
            binding.rvItems.scrollToPosition(MainActivity.gridChildPos);
        }
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * Appends whole rows to the outer list and notifies only the inserted range. For example, 5
     * rows plus 3 new ones inserts positions 5 to 7.
     */
    public void addPageItems(ArrayList<Menu> items) {
        int oldSize = menus.size();
        menus.addAll(items);
        notifyItemRangeInserted(oldSize, items.size());
    }

    /** Records the child position of the row to return to when it binds again. */
    public void scrollToPosition(Menu menu, int position) {
        MainActivity.gridChildPos = position;
        // The index is -1 when the menu is not a row here, and no bound position ever equals that.
        MainActivity.gridRVPos = menus.indexOf(menu);
        MainActivity.gridRVMenuID = menu.getIdentifier();
    }
}
