/*
 * Binds a list of child menus as either plain header rows or thumbnail cards, and routes card taps
 * back to the hosting fragment. The constructor reads the cached app feed and font settings once,
 * and both holder types reuse them. Card holders compute their size from the thumbnail orientation
 * code and the parent row position; the first parent row gets a screen-width-based size. Each card
 * bind recomputes the shared isParentLocked flag, which drives the lock icon. More items can be
 * appended later through addPageItems, which notifies only the inserted range.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.databinding.CustomHeaderVideoBinding;
import core2.maz.com.core2.databinding.ItemVideoGridHeroChildBinding;
import core2.maz.com.core2.features.epg.EPGViewUtils;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.ui.themes.utilities.ThemeUtils;
import core2.maz.com.core2.ui.themes.videogrid.ChildClickedInterface;
import core2.maz.com.core2.ui.themes.videogrid.MazCardView;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;
import core2.maz.com.core2.utills.Mode;
import core2.maz.com.core2.utills.Utils;

import java.util.ArrayList;

public class HeroGridChildAdapter extends RecyclerView.Adapter<HeroGridChildAdapter.MainViewHolder> {
    /**
     * Card sizes in dp, converted to pixels when the card's layout params are set; portrait height
     * switches to PORTRAIT_HEIGHT_GEN2 when poster aspect ratio is enabled.
     */
    private int PORTRAIT_WIDTH = 150;
    private int PORTRAIT_HEIGHT = 200;
    private int PORTRAIT_HEIGHT_GEN2 = 225;
    private int LANDSCAPE_WIDTH = 170;
    private int LANDSCAPE_HEIGHT = 96;
    private Context context;
    private Menu parent;
    private ArrayList<Menu> menus;
    private Fragment fragment;
    /**
     * 1 selects portrait sizing and 3 square; any other value falls through to landscape in both
     * sizing paths.
     */
    private int thumbnailOrientationCode;
    private Feed feed;
    private String headerColorName;
    private boolean isHeaderCaps;
    private Typeface headerTypeFace;
    private Typeface typeface;
    private Typeface secondaryTypeface;
    private ChildClickedInterface childClickedInterface;
    /**
     * When 0, cards take the wide first-row layout and titles are hidden; any other value uses the
     * fixed dp sizes.
     */
    private int parentItemViewTypePos;
    /**
     * Starts as the constructor argument but is overwritten on every card bind, so it only
     * reflects the most recently bound card.
     */
    private boolean isParentLocked;

    public HeroGridChildAdapter(Context context, Menu parent, ArrayList<Menu> menus, Fragment fragment, int thumbnailOrientationCode,ChildClickedInterface childClickedInterface, int parentItemViewTypePos, boolean isLocked) {
        this.context = context;
        this.parent = parent;
        this.menus = menus;
        this.fragment = fragment;
        this.thumbnailOrientationCode = thumbnailOrientationCode;
        this.childClickedInterface = childClickedInterface;
        this.parentItemViewTypePos = parentItemViewTypePos;
        this.isParentLocked = isLocked;
        this.feed = CachingManager.getAppFeed();
        // Font lookups run only with a non-empty context, and any exception leaves the matching
        // fields null or false; later binds check typeface for null before using it.
        if (!AppUtils.isEmpty(context)) {
            try {
                headerColorName = FontManger.getHeaderColor(context);
                isHeaderCaps = FontManger.isHeaderCaps(context);
                headerTypeFace = FontManger.getTypeface(FontManger.getHeaderFontName(context));
                typeface = FontManger.getTypeface(FontManger.getPrimaryFontName(context));
                secondaryTypeface = FontManger.getTypeface(FontManger.getSecondaryFontName(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 (header) gets the header layout; ads (type 3) and regular items (102) both get
        // the card layout.
        if (viewType == 1) {
            CustomHeaderVideoBinding itemViewBinding = CustomHeaderVideoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new CustomViewHolder(itemViewBinding);
        }
        ItemVideoGridHeroChildBinding itemViewBinding = ItemVideoGridHeroChildBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new HeroGridChildViewHolder(itemViewBinding);
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, int position) {
        Menu menu = null;
        // Ad entries bind with a null menu; the card holder's empty check then returns before
        // touching any view.
        if (!menus.get(position).isDfpAd()) {
            menu = menus.get(position);
        }
        if (holder instanceof HeroGridChildViewHolder) {
            ((HeroGridChildViewHolder) holder).setData(menu);
        } else if (holder instanceof CustomViewHolder) {
            ((CustomViewHolder) holder).setData(menu, position);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list.
        return menus != null && menus.size() > 0 ? menus.size() : 0;
    }

    /**
     * Inserts at the old size, so existing positions stay valid; a null argument or a null backing
     * list makes this a no-op.
     */
    public void addPageItems(ArrayList<Menu> tempMenus) {
        if (menus != null && tempMenus != null) {
            int oldSize = menus.size();
            menus.addAll(tempMenus);
            notifyItemRangeInserted(oldSize, tempMenus.size());
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever items are inserted before others.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ItemNAd nAd = menus.get(position);
        if (nAd.isDfpAd()) {
            return 3;
        }
        Menu menu = (Menu) nAd;
        if ("header".equalsIgnoreCase(menu.getType())) {
            return 1;
        }
        return 102;
    }

    /**
     * Shows a menu's title as a header row using the configured header colour and casing.
     */
    public class CustomViewHolder extends MainViewHolder {
        TextView tvHeader;

        private CustomViewHolder(CustomHeaderVideoBinding itemBinding) {
            super(itemBinding.getRoot());
            tvHeader = itemBinding.tvHeader;
        }

        /**
         * Applies the primary typeface, not headerTypeFace, even though the colour and casing come
         * from the header settings.
         */
        private void setData(Menu menu, int position) {
            if (!AppUtils.isEmpty(headerColorName)) {
                tvHeader.setTextColor(CachingManager.getColor(headerColorName));
            }
            if (isHeaderCaps) {
                tvHeader.setText(menu.getTitle().toUpperCase());
            } else {
                tvHeader.setText(menu.getTitle());
            }
            if (typeface != null)
                tvHeader.setTypeface(typeface);
        }

    }

    /**
     * A thumbnail card with lock icon, optional title and badges; taps on the card or title both
     * go to onClick.
     */
    public class HeroGridChildViewHolder extends MainViewHolder implements View.OnClickListener {
        MazCardView mazCardView;
        ImageView ivLock;
        TextView tvTitle;
        ConstraintLayout cvVideoItemParent;

        private HeroGridChildViewHolder(ItemVideoGridHeroChildBinding itemBinding) {
            super(itemBinding.getRoot());
            mazCardView = itemBinding.mcvVideoGrid;
            ivLock = itemBinding.ivLock;
            tvTitle = itemBinding.tvTitle;
            cvVideoItemParent = itemBinding.cvVideoItemParent;
        }

        private void setData(Menu menu) {
            if (AppUtils.isEmpty(menu)) {
                return;
            }
            // TVOD apps check the item itself; other apps check the item's parent menu through
            // PurchaseHelper; items without a parent are unlocked.
            isParentLocked = false;
            if (menu != null) {
                if (AppConstants.isTvodApp()) {
                    isParentLocked = GenericUtilsKt.isTVODLocked(menu);
                } else if (menu.getParent() != null) {
                    isParentLocked = PurchaseHelper.getInstance().isLocked((Menu) menu.getParent());
                } else {
                    isParentLocked = false;
                }
            }
            if (isParentLocked) {
                // The lock icon is tinted with the feed's secondary colour using SRC_IN, so only
                // the icon's shape takes the colour.
                int secondaryColor = CachingManager.getColor(CachingManager.getAppFeed().getSecondaryColor());
                GenericUtilsKt.setColorFilterForImageView(ivLock, secondaryColor, Mode.SRC_IN);
                ivLock.setVisibility(View.VISIBLE);
            } else {
                ivLock.setVisibility(View.GONE);
            }
            cvVideoItemParent.setOnClickListener(this);
            // Passes the item's identifier and type along with its views so ThemeUtils can adjust
            // the card for offline state.
            ThemeUtils.checkForOffline(menu.getIdentifier(), menu.getType(), cvVideoItemParent, itemView, null, null, null, null);
            // Computed up front but only used by the non-first-row branch below.
            PointF thumbnailDimen = getImageDimen(thumbnailOrientationCode);
            ViewGroup.LayoutParams params = mazCardView.getLayoutParams();
            // The first parent row replaces both layouts with wrap-content params and derives the
            // card size from screen width instead of the fixed sizes.
            if (parentItemViewTypePos == 0) {
                ConstraintLayout.LayoutParams cardParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                cardParams.setMargins(8, 0, 16, 0);
                cvVideoItemParent.setLayoutParams(cardParams);
                ConstraintLayout.LayoutParams gridParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                mazCardView.setLayoutParams(gridParams);
                // Example on a 360 dp wide screen: portrait gives 324, so height is 486 with
                // poster ratio or 388.8 without; landscape gives 336 wide and 189 high.
                int firstSpecialSize = getFirstCellWidth();
                PointF specialDimen = new PointF();
                specialDimen.x = firstSpecialSize;
                if (thumbnailOrientationCode == 1) {
                    // PORTRAIT
                    if (core2.maz.com.core2.utills.GenericUtilsKt.isUsePosterImageAspectRatio()) {
                        specialDimen.y = firstSpecialSize * 1.5f;  //150:225
                    }else {
                        specialDimen.y = firstSpecialSize * 1.2f;
                    }
                } else {
                    // Square ignores the screen-derived width and always uses 225 by 225.
                    if (thumbnailOrientationCode == 3) {
                        // SQUARE
                        specialDimen.x = 225;
                        specialDimen.y = 225;
                    } else {
                        // LANDSCAPE
                        specialDimen.y = (firstSpecialSize * 9) / 16f;
                    }
                }
                mazCardView.setCornerData(menu, specialDimen);
            } else {
                // Other rows size the card from the fixed dp table, converted to pixels, for
                // example landscape 170 by 96 dp.
                params.width = (int) AppUtils.dipToPixels(context, thumbnailDimen.x);
                params.height = (int) AppUtils.dipToPixels(context, thumbnailDimen.y);
                mazCardView.setLayoutParams(params);
                mazCardView.setCornerData(menu, thumbnailDimen);
            }
            setText(menu);
            // Falls back to the black colour resource when the feed has no video grid text colour;
            // a set value must be a string Color.parseColor accepts.
            if (AppUtils.isEmpty(feed.getVideoGridTextColor())) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.black));
            }else {
                tvTitle.setTextColor(Color.parseColor(feed.getVideoGridTextColor()));
            }
            // Badge placement needs the fragment's activity, so binding assumes the fragment is
            // attached.
            GenericUtilsKt.setBadges(menu.getBadgeIds(), cvVideoItemParent, mazCardView, fragment.getActivity());
            if (typeface != null)
                tvTitle.setTypeface(typeface);
        }

        private int getFirstCellWidth() {
            DisplayMetrics metrics = AppUtils.getDisplayMetrics((Activity) context);
            // Converts pixel width to dp, for example 1080 px at density 3 gives 360.
            int width = (int) (metrics.widthPixels / metrics.density);
            if (thumbnailOrientationCode == 1) {
                return (int) (width * 0.9);
            } else {
                // Non-portrait cells take the full dp width less 24, for example 360 becomes 336.
                width = width - 24;
                return width;
            }
        }

        /**
         * Returns dp values for the given orientation code: portrait 150 by 200 or 225, square 150
         * by 150, otherwise landscape 170 by 96.
         */
        private PointF getImageDimen(int code) {
            PointF pointF = new PointF();
            if (code == 1) {
                // PORTRAIT
                if (core2.maz.com.core2.utills.GenericUtilsKt.isUsePosterImageAspectRatio()) {
                    pointF.y = PORTRAIT_HEIGHT_GEN2;
                } else {
                    pointF.y = PORTRAIT_HEIGHT;
                }
                pointF.x = PORTRAIT_WIDTH;
                return pointF;
            } else {
                if (code == 3) {
                    // SQUARE
                    pointF.x = 150;
                    pointF.y = 150;
                    return pointF;
                } else {
                    // LANDSCAPE
                    pointF.x = LANDSCAPE_WIDTH;
                    pointF.y = LANDSCAPE_HEIGHT;
                    return pointF;
                }
            }
        }

        private void setText(Menu mMenu) {
            // Titles are hidden for the whole list if the first item has no title, if the parent
            // asks to hide titles, or in the first parent row.
            if (isFirstTitleNull() || parent.isHideTitle() || parentItemViewTypePos == 0) {
                tvTitle.setVisibility(View.GONE);
                return;
            }
            tvTitle.setOnClickListener(this);
            tvTitle.setVisibility(View.VISIBLE);
            if (tvTitle != null)
                tvTitle.setText(mMenu.getTitle());
        }

        @Override
        public void onClick(View v) {
            // Reads the live adapter position so taps after inserts resolve to the current item;
            // NO_POSITION (-1) fails the range check.
            int pos = this.getAdapterPosition();
            if (pos < menus.size() && pos >= 0) {
                Menu mMenu = menus.get(pos);
                if (!AppUtils.isEmpty(mMenu)) {
                    // Trailers and live channels that have menus are handled directly and return
                    // early; every other item goes to the fragment's row click handler.
                    if ("trailer".equalsIgnoreCase(mMenu.getCatalog())) {
                        GenericUtilsKt.navigateToPlayTrailer(mMenu, pos, context, "");
                        return;
                    } else if (GenericUtilsKt.isLiveChannel(mMenu) && !AppUtils.isEmpty(fragment.getActivity()) && fragment.getActivity() instanceof MainActivity && GenericUtilsKt.isLiveChannelHasMenus(mMenu)) {
                        new EPGViewUtils(mMenu, fragment).onChannelClick(mMenu, (MainActivity) fragment.getActivity());
                        return;
                    }
                    ((RecyclerFragment) fragment).onRowClickedEvent(mMenu, pos, Utils.prepareListForAdapter(menus, parent), true, parent, false);
                    // Runs after the row click handler, reporting the parent menu and tapped
                    // position to the click listener.
                    childClickedInterface.childPosition(parent, pos);
                }
            }
        }
    }

    /**
     * Common base so onCreateViewHolder can return either holder type under one adapter type
     * parameter.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        private MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Checks only the first item, so one untitled lead item hides titles on every card.
     */
    private boolean isFirstTitleNull() {
        return AppUtils.isEmpty(menus) || AppUtils.isEmpty(menus.get(0).getTitle());
    }

}
