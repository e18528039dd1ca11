/*
 * Binds each Menu of one row into an ItemVideoGridHeroChildBinding, with a card image sized by the
 * row's thumbnail orientation code, a title and a lock. A tap reports the child's adapter position
 * and identifier to the ChildClickedInterface, flagged as a nested item. Further pages are
 * appended in place, and only the new range is announced to the view.
 */
package core2.maz.com.core2.ui.themes.videogrid;

import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.databinding.ItemVideoGridHeroChildBinding;
import core2.maz.com.core2.features.purchases.PurchaseHelper;

import java.util.ArrayList;

/** One videoGrid row's items, side by side: image card, title and lock; a tap goes to the section list. */
public class VideoGridChildAdapter extends RecyclerView.Adapter<VideoGridChildAdapter.ChildViewHolder> {
    private final Menu categoryMenu;
    private final ArrayList<Menu> menus;
    private final int thumbnailOrientationCode;
    private final ChildClickedInterface childClickedInterface;
    private final boolean isLocked;

    public VideoGridChildAdapter(Context context, Menu categoryMenu, ArrayList<Menu> menus, Fragment fragment,
                                 int thumbnailOrientationCode, ChildClickedInterface childClickedInterface, boolean isLocked) {
        this.categoryMenu = categoryMenu;
        // The list is stored as given, not copied, so addPageItems also changes the caller's list.
        this.menus = menus;
        this.thumbnailOrientationCode = thumbnailOrientationCode;
        this.childClickedInterface = childClickedInterface;
        this.isLocked = isLocked;
    }

    @NonNull
    @Override
    public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChildViewHolder(ItemVideoGridHeroChildBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChildViewHolder holder, int position) {
        Menu menu = menus.get(position);
        // Code 1 gives 120x180 (2:3 portrait) and code 3 gives 120x120 (square); any other code
        // gives 160x90 (16:9). These are the same ratios ThemeUtils.getRegularViewHeight uses.
        PointF size = thumbnailOrientationCode == 1 ? new PointF(120, 180) : thumbnailOrientationCode == 3 ? new PointF(120, 120) : new PointF(160, 90);
        holder.binding.mcvVideoGrid.setCornerData(menu, size);
        holder.binding.tvTitle.setText(menu.getTitle());
        // The lock shows when the whole row is locked or PurchaseHelper reports this item locked.
        boolean locked = isLocked || PurchaseHelper.getInstance().isLocked(menu);
        holder.binding.ivLock.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The menu is captured at bind time but the position is read at tap time. The position may
        // be NO_POSITION while the holder is being removed.
        holder.binding.cvVideoItemParent.setOnClickListener(v ->
                childClickedInterface.onClickMenuItem(holder.getAdapterPosition(), menu.getIdentifier(), true));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return menus == null ? 0 : menus.size();
    }

    public void addPageItems(ArrayList<Menu> items) {
        int oldSize = menus.size();
        menus.addAll(items);
        // Only the new range is announced. For example, 10 items plus 5 new ones inserts positions
        // 10 to 14.
        notifyItemRangeInserted(oldSize, items.size());
    }

    /**
     * Keeps the view binding so each bind reaches its views without lookups.
     */
    static class ChildViewHolder extends RecyclerView.ViewHolder {
        final ItemVideoGridHeroChildBinding binding;

        ChildViewHolder(ItemVideoGridHeroChildBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
