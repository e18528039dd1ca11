package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.maz.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The part the section layouts share: a list of items, each shown as its title, its image sized
 * by the layout and its lock (the section's lock, or that of the item or its parents), a tap handed to the screen,
 * further pages appended and MazId updates replacing the list.
 */
public abstract class SectionItemsAdapter extends RecyclerView.Adapter<SectionItemsAdapter.ItemViewHolder> {
    protected final Context context;
    protected final ArrayList<ItemNAd> items;
    protected final boolean locked;
    private final int layout;
    /** The section's screen, told of each tap; null where the subclass handles taps. */
    private final RecyclerFragment fragment;

    protected SectionItemsAdapter(Context context, List<? extends ItemNAd> items, int layout, boolean locked, RecyclerFragment fragment) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        this.layout = layout;
        this.locked = locked;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Menu menu = (Menu) items.get(position);
        boolean header = "header".equalsIgnoreCase(menu.getType());
        holder.tvTitle.setText(menu.getTitle());
        holder.ivImage.setVisibility(header ? View.GONE : View.VISIBLE);
        if (!header) {
            ViewGroup.LayoutParams params = holder.ivImage.getLayoutParams();
            sizeImage(holder, params, position);
            holder.ivImage.setLayoutParams(params);
            holder.ivImage.setContentDescription(menu.getImageAltTag());
            if (holder.ivImage.getVisibility() == View.VISIBLE) holder.ivImage.loadImage(menu.getImage());
        }
        boolean isLocked = !header && (locked || PurchaseHelper.getInstance().isLocked(menu));
        holder.ivLock.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION) onItemClick((Menu) items.get(at), at);
        });
    }

    /** Sets the image's width and height (pixels) for the layout; the layout's own sizes stay otherwise. */
    protected void sizeImage(ItemViewHolder holder, ViewGroup.LayoutParams params, int position) {
    }

    protected void onItemClick(Menu menu, int position) {
        fragment.onRowClickedEvent(menu, position, null, false, null, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addPageItems(ArrayList<Menu> menus) {
        int oldSize = items.size();
        items.addAll(menus);
        notifyItemRangeInserted(oldSize, menus.size());
    }

    public void setUpdatedMazIdItems(ArrayList<Menu> menus) {
        items.clear();
        items.addAll(menus);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvTitle;
        public final MazImageView ivImage;
        public final ImageView ivLock;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivLock = itemView.findViewById(R.id.ivLock);
        }
    }
}
