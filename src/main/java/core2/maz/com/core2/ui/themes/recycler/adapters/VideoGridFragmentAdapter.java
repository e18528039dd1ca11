/*
 * Builds a vertical list in which each menu entry becomes either a plain header row or a row
 * holding its own horizontal RecyclerView of child items through VideoGridChildAdapter. Header,
 * colour and font settings are read once in the constructor and reused by every bind. Each video
 * row picks its child list, optionally shows a purchase call-to-action header and wires touch
 * handling, and when pagination is on it fetches further pages into the child adapter. Scroll
 * state for returning to a row is shared through static fields on MainActivity: scrollToPosition
 * writes them and setChildItems reads them when the matching row is bound again.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.CurrentPageInfo;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.databinding.CustomHeaderVideoBinding;
import core2.maz.com.core2.databinding.ItemVideoGridBinding;
import core2.maz.com.core2.features.dynamiclist.DynamicListUtils;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.pagination.OnUpdatedItems;
import core2.maz.com.core2.ui.pagination.PaginationScrollListener;
import core2.maz.com.core2.ui.pagination.PaginationUtils;
import core2.maz.com.core2.ui.themes.videogrid.ChildClickedInterface;
import core2.maz.com.core2.ui.themes.videogrid.CtaBehavior;
import core2.maz.com.core2.ui.themes.videogrid.CtaHeader;
import core2.maz.com.core2.ui.themes.videogrid.VideoGridChildAdapter;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.CtaUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;

import java.util.ArrayList;
import java.util.Objects;

public class VideoGridFragmentAdapter extends RecyclerView.Adapter<VideoGridFragmentAdapter.MainViewHolder> {

    /**
     * Also cast to MainActivity in onCtaClicked, so CTA clicks only work when the adapter is built
     * with that activity.
     */
    private final Context context;
    private final ArrayList<Menu> menus;
    private final Fragment fragment;
    private final int sectionIdentifier;
    private final Feed feed;
    /**
     * Parent menu whose thumbnail orientation and lock state are passed to every child adapter.
     */
    private final Menu parent;
    private final ChildClickedInterface childClickedInterface;
    private final boolean isContentMenu;
    private String headerColorName;
    private boolean isHeaderCaps;
    private Typeface typeface;
    /**
     * Left null when the context is empty or a font lookup throws, so every use of typeface is
     * null-checked.
     */
    private Typeface headerTypeFace;

    /**
     * The fragment must implement ChildClickedInterface, because the cast below throws otherwise.
     */
    public VideoGridFragmentAdapter(Context context, ArrayList<Menu> menus, Fragment fragment, int sectionIdentifier, Menu parent, boolean isContentMenu) {
        this.context = context;
        this.menus = menus;
        this.fragment = fragment;
        this.sectionIdentifier = sectionIdentifier;
        this.parent = parent;
        childClickedInterface = (ChildClickedInterface) fragment;
        this.isContentMenu = isContentMenu;
        // The feed is read once here, so later changes to the cached feed do not reach rows bound
        // by this adapter.
        feed = CachingManager.getAppFeed();

        if (!AppUtils.isEmpty(context)) {
            // A failure in any font call is only logged, leaving the remaining settings at null or
            // false instead of stopping construction.
            try {
                headerColorName = FontManger.getHeaderColor(context);
                isHeaderCaps = FontManger.isHeaderCaps(context);
                headerTypeFace = FontManger.getTypeface(FontManger.getHeaderFontName(context));
                typeface = FontManger.getTypeface(FontManger.getPrimaryFontName(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 101 gets the video row layout; both header (1) and ad or extra (2) entries
        // fall through to the header layout.
        if (viewType == 101) {
            ItemVideoGridBinding binding = ItemVideoGridBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new VideoGridViewHolder(binding);
        } else {
            CustomHeaderVideoBinding binding = CustomHeaderVideoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new CustomViewHolder(binding);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
        Menu menu = menus.get(position);
        if (holder instanceof VideoGridViewHolder) {

            // The CTA is offered unless the menu's purchase both exists and has been made; setCta
            // then narrows it further.
            boolean showCta = !CtaUtils.checkIAPExistAndPruchasedBoth(menu);
            ((VideoGridViewHolder) holder).setData(menu, showCta, position);
        } else if (holder instanceof CustomViewHolder) {
            ((CustomViewHolder) holder).setData(menu);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so binding is never asked for a position on a
        // missing list.
        if(menus!=null && menus.size()>0) {
            return menus.size();
        }else {
            return 0;
        }
    }
    /**
     * Does not scroll anything itself; it records the child position, this menu's row index and
     * identifier so setChildItems can restore the child scroll when that same row is bound again.
     */
    public void scrollToPosition(Menu menu,int mlastPosition){
        MainActivity.gridChildPos=mlastPosition;
        MainActivity.gridRVPos = menus.indexOf(menu);
        MainActivity.gridRVMenuID=menu.getIdentifier();
    }

    /**
     * Holder for one horizontal video row; since holders are recycled, the page counter, loading
     * flag and child adapter belong to whichever row was bound last.
     */
    public class VideoGridViewHolder extends MainViewHolder
            implements CtaClickedInterface {
        private static final int PAGE_START = 1;
        TextView tvTitle;
        CtaHeader ctaHeader;
        RecyclerView rvItems;
        ConstraintLayout clVideoItemParent;

        private boolean isLoading = false;
        private VideoGridChildAdapter adapter;
        private RecyclerView.OnItemTouchListener rowTouchListener;
        private LinearLayoutManager linearLayoutManager;
        private int currentPage = PAGE_START;
        private int position;

        private VideoGridViewHolder(ItemVideoGridBinding binding) {
            super(binding.getRoot());
            this.tvTitle = binding.tvTitle;
            this.ctaHeader = binding.ctaHeader;
            this.rvItems = binding.rvItems;
            this.clVideoItemParent = binding.clVideoItemParent;
        }

        /**
         * Order matters here: CTA and title are set first, then row visibility, then the child
         * list, text colour and font.
         */
        private void setData(Menu menu, boolean showCta, int position) {
            this.position = position;
            ctaHeader.setVisibility(View.GONE);
            if (!AppUtils.isEmpty(menu)) {
                ArrayList<Menu> data = null;
                // Only entries of type "menu" have children looked up in the feed; other types are
                // shown as a one-item row of themselves.
                if ("menu".equalsIgnoreCase(menu.getType())) {
                    data = AppFeedManager.getMenus(menu.getIdentifier());
                }

                if (showCta && !AppConstants.isTvodApp()) {
                    ctaHeader.setVisibility(View.VISIBLE);
                    setCta(menu);
                } else {
                    ctaHeader.setVisibility(View.GONE);
                }
                setTitle(menu);

                if (!"menu".equalsIgnoreCase(menu.getType()) && data == null) {
                    data = new ArrayList<>();
                    data.add(menu);
                }
                // A dynamic list whose feed is empty hides both the title and the whole row, while
                // keeping its holder in the list.
                if (!(menu.isDynamicList() && DynamicListUtils.isDynamicListFeedEmpty(menu))) {
                    tvTitle.setVisibility(View.VISIBLE);
                    clVideoItemParent.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setVisibility(View.GONE);
                    clVideoItemParent.setVisibility(View.GONE);
                }
                // A "menu" entry whose lookup returns null still gets an empty list, so the child
                // adapter is never built with null.
                setChildItems(menu, data == null ? new ArrayList<>() : data);
                // With no configured colour the title is black; otherwise the feed string goes
                // through Color.parseColor, which throws on text it cannot parse.
                if (AppUtils.isEmpty(feed.getVideoGridTextColor())) {
                    tvTitle.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    tvTitle.setTextColor(Color.parseColor(feed.getVideoGridTextColor()));
                }
                if (typeface != null) {
                    tvTitle.setTypeface(typeface, Typeface.BOLD);
                }
            }
        }

        private void setChildItems(Menu categoryMenu, ArrayList<Menu> data) {
            // A live channel always shows just itself as its only child, dropping any children
            // found in the feed.
            if (GenericUtilsKt.isLiveChannel(categoryMenu)) {
                data.clear();
                data.add(categoryMenu);
            }

            // A new child adapter and layout manager are made on every bind, so the child list
            // starts from its first item unless the saved position applies.
            adapter = new VideoGridChildAdapter(context, categoryMenu, data, fragment,
                    categoryMenu.getThumbnailOrientationCode(parent), childClickedInterface, PurchaseHelper.instance.isLocked(parent));
            linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rvItems.setLayoutManager(linearLayoutManager);
            rvItems.setAdapter(adapter);
            // The saved child position is restored only when both the row index and the menu
            // identifier match what scrollToPosition stored.
            if (position==MainActivity.gridRVPos &&
                    !AppUtils.isEmpty(MainActivity.gridRVMenuID) &&
                    categoryMenu.getIdentifier().equalsIgnoreCase(MainActivity.gridRVMenuID)) {
                rvItems.scrollToPosition(MainActivity.gridChildPos);
            }
            // Keep horizontal swipes inside this row while it can still scroll in that direction
            rvItems.removeOnItemTouchListener(rowTouchListener);
            rvItems.addOnItemTouchListener(rowTouchListener = new RecyclerView.OnItemTouchListener() {
                double startX=0;
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // For a move, the parent may take the gesture back once the row cannot
                            // scroll any further in the drag direction.
                            boolean allowScroll = isDisallowIntercept(e);
                            rvItems.getParent().requestDisallowInterceptTouchEvent(allowScroll);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            startX = e.getX();
                            // A new touch first claims the gesture for the row, so the outer list
                            // cannot take it before direction is known.
                            rvItems.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            startX = 0;
                            break;
                    }
                    // Returning false leaves the events to the row's own scrolling; this listener
                    // only steers the parent.
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }


                // For example, startX 300 and a current x of 250 means the finger moved left, so
                // the row must still be able to scroll toward its end; at the last item that check
                // is false and the parent may intercept.
                private boolean isDisallowIntercept(MotionEvent e) {
                    boolean isScrollingToRight = e.getX() < startX;
                    boolean allowScrollToRight = isScrollingToRight && rvItems.canScrollHorizontally(1);
                    boolean allowScrollToLeft = !isScrollingToRight && rvItems.canScrollHorizontally(-1);
                    boolean allowScroll = allowScrollToRight || allowScrollToLeft;
                    return allowScroll;
                }
            });
            rvItems.clearOnScrollListeners();
            // Live channels never paginate because their child list is fixed to a single item.
            if (GenericUtilsKt.isPaginationEnabled() && !GenericUtilsKt.isLiveChannel(categoryMenu)) {
                // If the child adapter already holds more than one page of items, the stored page
                // number is resumed; otherwise paging restarts at 1 with the last-page flag
                // cleared. With no stored entry, paging starts at 1 too.
                currentPage = PAGE_START;
                if (AppFeedManager.pageNumMap.containsKey(categoryMenu.getIdentifier())) {
                    if (adapter != null && adapter.getItemCount() > AppConstants.PER_PAGE_SIZE) {
                        currentPage = Objects.requireNonNull(AppFeedManager.pageNumMap.get(categoryMenu.getIdentifier())).getPageNum();
                    } else {
                        AppFeedManager.pageNumMap.put(categoryMenu.getIdentifier(), new CurrentPageInfo(currentPage, false));
                    }
                }
                rvItems.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
                    @Override
                    protected void loadMoreItems() {
                        // isLoading stays true until the page callback returns, which stops the
                        // scroll listener from asking for the same page twice.
                        isLoading = true;
                        currentPage++;
                        loadNextPage(categoryMenu);
                    }

                    @Override
                    public boolean isLastPage() {
                        // A menu with no stored page info is treated as having more pages.
                        if (AppFeedManager.pageNumMap.containsKey(categoryMenu.getIdentifier())) {
                            return Boolean.TRUE.equals(Objects.requireNonNull(AppFeedManager.pageNumMap.get(categoryMenu.getIdentifier())).getLastPage());
                        }
                        return false;
                    }

                    @Override
                    public boolean isLoading() {
                        return isLoading;
                    }
                });
            }


        }

        private void loadNextPage(Menu catMenu) {
            // Requests page currentPage for this menu; the returned items are appended to the
            // child adapter of that menu, not to this outer list nor to a later binding's adapter.
            VideoGridChildAdapter pageAdapter = adapter;
            PaginationUtils.getPageItemFeed(catMenu, currentPage, false, new OnUpdatedItems() {
                @Override
                public void pageItems(ArrayList<Menu> data, boolean isLastPage) {
                    // The flag is cleared even when the page comes back empty, so scrolling can
                    // trigger another request.
                    isLoading = false;
                    if (!AppUtils.isEmpty(data)) {
                        if (pageAdapter != null) {
                            pageAdapter.addPageItems(data);
                        }
                    }
                }
            });
        }

        private void setTitle(Menu menu) {
            String title = menu.getTitle();
            if (!AppUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.VISIBLE);

                // The feed title wins over the menu title, but the title only shows at all when
                // the menu title is non-empty.
                String feedTitle = menu.getFeedTitle();
                if (!AppUtils.isEmpty(feedTitle)) {
                    tvTitle.setText(feedTitle);
                } else {
                    tvTitle.setText(title);
                }
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }

        private void setCta(Menu catMenu) {
            // The CTA header is shown only for menus with access rules that are still locked; all
            // other cases hide it.
            if (catMenu.getMenuAccess() != null) {
                ctaHeader.setVisibility(View.VISIBLE);
                PurchaseHelper purchaseHelper = PurchaseHelper.getInstance();
                boolean isLocked = purchaseHelper.isLocked(catMenu, false);
                if (isLocked) {
                    // This holder is passed as the callback, so taps in the CTA header come back
                    // to onCtaClicked below.
                    ctaHeader.setCtaData(catMenu, this);
                } else {
                    ctaHeader.setVisibility(View.GONE);
                }
            } else {
                ctaHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCtaClicked(Menu catMenu, CtaBehavior type) {
            // Each CTA type maps to its own MainActivity purchase action, which also gets the
            // CTA's action text view; any other type is ignored.
            switch (type) {
                case IAP:
                    ((MainActivity) context).performIapAction(ctaHeader.getTvCtaAction(), catMenu);
                    break;

                case SUB_ONE:
                    ((MainActivity) context).performFirstSubscriptionAction(context, ctaHeader.getTvCtaAction(), catMenu);
                    break;

                case SUB_TWO:
                    ((MainActivity) context).performSecondSubscriptionAction(context, ctaHeader.getTvCtaAction(), catMenu);
                    break;
            }
        }
    }

    public class CustomViewHolder extends MainViewHolder {
        TextView tvHeader;

        private CustomViewHolder(CustomHeaderVideoBinding binding) {
            super(binding.getRoot());
            tvHeader = binding.tvHeader;
        }

        /**
         * The header colour is applied only when one is configured; otherwise the layout's own
         * colour is kept.
         */
        private void setData(Menu menu) {
            if (!AppUtils.isEmpty(headerColorName))
                tvHeader.setTextColor(CachingManager.getColor(headerColorName));
            if (isHeaderCaps) {
                tvHeader.setText(menu.getTitle().toUpperCase());
            } else {
                tvHeader.setText(menu.getTitle());
            }
            // Make the Video Grid titles bold
            tvHeader.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // When the primary font loaded, it replaces the default bold face while staying bold.
            if (VideoGridFragmentAdapter.this.typeface != null) {
                tvHeader.setTypeface(VideoGridFragmentAdapter.this.typeface, Typeface.BOLD);
            }
        }

    }

    /**
     * Row ids are just positions, so an id does not follow its menu when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared base type that lets the adapter hold both header and video rows.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        private MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Menu menu = menus.get(position);
        if ("header".equalsIgnoreCase(menu.getType())) {
            return 1;
        } else if ("ad".equalsIgnoreCase(menu.getType()) || "extra".equalsIgnoreCase(menu.getType())) {
            return 2;
        } else {
            return 101;
        }
    }

    /**
     * Replaces the list contents in place, but never for content menus; no change notification is
     * sent here.
     */
    public void setUpdatedMazIdItems(ArrayList<Menu> data) {
        if (menus != null && data != null && !isContentMenu) {
            menus.clear();
            menus.addAll(data);
        }
    }

    /**
     * Appended rows are announced as a range starting at the old size; with 10 rows and 5 new
     * items, positions 10 to 14 are inserted.
     */
    public void addPageItems(ArrayList<Menu> items) {
        if (menus != null && items != null) {
            int oldSize = menus.size();
            menus.addAll(items);
            notifyItemRangeInserted(oldSize, items.size());
        }
    }


    /**
     * Implemented by VideoGridViewHolder and handed to CtaHeader so a tapped CTA reports its menu
     * and behaviour type.
     */
    public interface CtaClickedInterface {
        void onCtaClicked(Menu menu, CtaBehavior type);
    }

}
