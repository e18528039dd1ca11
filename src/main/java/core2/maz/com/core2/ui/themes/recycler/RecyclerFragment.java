/*
 * Shows the child items of one feed section in a RecyclerView. It picks the adapter and layout
 * manager from the parent menu's layout string, then keeps the list in step with pull-to-refresh,
 * paging and feed updates. The "parentId" argument resolves to a parent Menu, whose cached
 * children from AppFeedManager become menus. setAdapter turns menus into itemNAds and rebuilds the
 * adapter. A RefreshFeed callback made in onCreateView handles refreshed data, and a
 * PaginationScrollListener pulls further pages through loadNextPage. Lifecycle hooks keep the host
 * MainActivity's toolbar, CTA, banner and back button in step with this section. The fields menus,
 * itemNAds, parent, adapter and currentPage are shared state that most methods read and replace.
 */
package core2.maz.com.core2.ui.themes.recycler;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.CurrentPageInfo;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MosaicArticleModel;
import core2.maz.com.core2.features.actionitems.save.SaveUtils;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.deeplink.DeepLinkUtils;
import core2.maz.com.core2.features.defaultsection.DefaultSectionCallback;
import core2.maz.com.core2.features.defaultsection.DefaultSectionUtils;
import core2.maz.com.core2.features.dynamiclist.DynamicListUtils;
import core2.maz.com.core2.features.epg.EPGViewUtils;
import core2.maz.com.core2.features.feedrefresh.MazSwipeRefreshLayout;
import core2.maz.com.core2.features.feedrefresh.PullToRefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshModel;
import core2.maz.com.core2.features.mazidfeeds.MazIdUtils;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.fragments.ParentBaseFragment;
import core2.maz.com.core2.ui.pagination.OnUpdatedItems;
import core2.maz.com.core2.ui.pagination.PaginationScrollListener;
import core2.maz.com.core2.ui.pagination.PaginationUtils;
import core2.maz.com.core2.ui.themes.recycler.adapters.BigCardsFragmentAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.CardFragmentAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.CoverListFragmentAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.EdgeViewAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.FullTileFragmentAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.HeroSliderGridFragmentAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.ListViewAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.MosaicFragmentAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.SimpleGridAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.TextAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.VideoGridFragmentAdapter;
import core2.maz.com.core2.ui.themes.series.adapter.SeriesItemAdapter;
import core2.maz.com.core2.ui.themes.utilities.ThemeClickUtils;
import core2.maz.com.core2.ui.themes.utilities.ThemeUtils;
import core2.maz.com.core2.ui.themes.videogrid.ChildClickedInterface;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ColorUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;
import core2.maz.com.core2.utills.Utils;
import core2.maz.com.core2.utills.customviews.CardViewCenterLayoutManager;
import core2.maz.com.core2.utills.customviews.EdgeViewCenterLayoutManager;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Hosted inside another fragment, whose context and sectionIdentifier it borrows. It takes
 * swipe-refresh, child-click and default-section callbacks. displayCtaHandling,
 * displayBannerHandling and isFeedOpen are inherited from the base class chain.
 */
public class RecyclerFragment extends ParentBaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChildClickedInterface, DefaultSectionCallback {

    /**
     * The concrete type depends on the layout chosen in setAdapter. loadNextPage,
     * updateMazIdFeedItems and childPosition branch on instanceof, so a new layout needs its own
     * branch in each of them to get paging and updates.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    /**
     * Child menus of parent. They are reloaded from AppFeedManager on creation, after a refresh
     * and during MazId updates. Mosaic paging appends new pages to this list in place.
     */
    private ArrayList<Menu> menus;
    private TextView textNoItem;
    /**
     * The adapter-ready list that Utils.prepareListForAdapter builds from menus and parent. It
     * stays null until setAdapter first runs, which is why the click handlers check it before use.
     */
    ArrayList<ItemNAd> itemNAds = null;
    /**
     * Copied from the parent BaseFragment. setScrollableFlags compares it with the host
     * ViewPager2's current page, and it is passed to every adapter and MainActivity call to say
     * which section is meant.
     */
    private int sectionIdentifier;
    /**
     * Holds the layout manager for every layout except simpleGrid. onProgressUpdate reads its
     * visible range, so it must match the adapter currently attached.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set only by the simpleGrid layout. Once set, the pagination listener prefers it over
     * linearLayoutManager.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Taken from the parent fragment in onCreate. It stays null with no parent fragment, in which
     * case several layouts, the click handlers and the save handler do nothing.
     */
    private Context mContext;
    public Menu ctaMenu;
    /**
     * The Menu whose children this screen lists. It is null when "parentId" resolves to nothing.
     * onRefresh can fill it from the parent of the first menu.
     */
    private Menu parent = null;
    /**
     * Made once per view in onCreateView. It goes to PullToRefreshFeed on refresh and is also
     * handed out through getDisplayedItems.
     */
    private RefreshFeed refreshFeed;
    private MazSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Season index from the "season_position" argument, 0 when absent. Only the series adapter
     * uses it.
     */
    private int seriesSeasonPosition;
    /**
     * Starts as the "parentId" argument. onRowClickedEvent overwrites it with the id of a nested
     * parent, and later adapters and clicks then carry that id.
     */
    private String mazIdIdentifier = "";
    private ArrayList<MosaicArticleModel> mosaicArticles;
    /**
     * When true, setAdapter uses the "series" layout whatever the parent's own layout says, and
     * the banner is hidden as it is for hero.
     */
    private boolean isParentSeriesType = false;
    /**
     * Set true when the scroll listener asks for a page and false when the page arrives or a
     * refresh finishes. The listener reads it through isLoading().
     */
    private boolean isLoading = false;
    private static final int PAGE_START = 1;
    /**
     * Set true by the videoGrid or hero layouts when no child is of type "menu". Nothing in this
     * class sets it back to false, and while it is true setAdapter attaches no pagination
     * listener.
     */
    private boolean isContentMenu = false;
    /**
     * One-based page counter. It is raised before each page request, reset to 1 by a refresh, and
     * restored from AppFeedManager.pageNumMap when the adapter already holds more than one page.
     */
    private int currentPage = PAGE_START;

    /**
     * Reads the context from the parent fragment rather than from this fragment, because the later
     * cast to Activity and MainActivity relies on that host.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() != null) {
            mContext = getParentFragment().getContext();
        }
    }

    /**
     * Builds the view, resolves the data source from the arguments, either shows data at once or
     * starts a refresh, and creates the refresh callback. refreshFeed is assigned only at the end,
     * so a refresh posted here runs after it exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
        ViewGroup rl_addapter_parent = (ViewGroup) view.findViewById(R.id.rl_adapter_parent);
        // The container's animations are kept from spreading up to ancestor views. Without this,
        // item changes would also animate the enclosing screen layout.
        LayoutTransition layoutTransition = rl_addapter_parent.getLayoutTransition();
        layoutTransition.setAnimateParentHierarchy(false);
        recyclerView = view.findViewById(R.id.recyclerView);
        textNoItem = view.findViewById(R.id.textNoItem);
        // "list" supplies menus directly. A "parentId" that resolves to a cached item then
        // replaces them with that item's children.
        if (getArguments() != null)
            menus = (ArrayList<Menu>) getArguments().getSerializable("list");
        mazIdIdentifier = getArguments().getString("parentId");
        isParentSeriesType = getArguments().getBoolean("isParentSeriesType", false);
        seriesSeasonPosition = getArguments().getInt("season_position", 0);
        parent = AppFeedManager.getItem(getArguments().getString("parentId"));
        if (null != parent) {
            menus = AppFeedManager.getMenus(parent.getIdentifier());
        }
        // The parent fragment must be a BaseFragment, or this cast throws.
        if (null != getParentFragment()) {
            sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        }
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // With data present the list is built at once. With only a parent known, the refresh is
        // posted so that it runs after the layout is attached, when setRefreshing can show the
        // spinner. With neither, only the empty view remains.
        if (menus != null && !menus.isEmpty()) {
            setAdapter();
        } else if (null != parent) {
            swipeRefreshLayout.post(new Runnable() {
                              @Override
                              public void run() {
                                  swipeRefreshLayout.setRefreshing(true);
                                  onRefresh();
                              }
                          }
            );
        }
        if (getActivity() != null) {
            setScrollableFlags();
            fixedCoordinatorLayout();
        }
        // Called when a pull-to-refresh completes. It stops the spinner, reloads the children of
        // the refreshed item and resets its paging entry. A null or unnamed item leaves the screen
        // unchanged.
        refreshFeed = new RefreshFeed() {
            @Override
            public void finishRefresh(Menu refreshedItem) {

                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (null != refreshedItem && !TextUtils.isEmpty(refreshedItem.getIdentifier())) {
                    menus = AppFeedManager.getMenus(refreshedItem.getIdentifier());
                    isLoading = false;
                    currentPage = PAGE_START;
                    // Storing page 1 with the last-page flag false makes isLastPage return false
                    // again, so scrolling can page from the start.
                    AppFeedManager.pageNumMap.put(refreshedItem.getIdentifier(), new CurrentPageInfo(currentPage, false));
                    // For a TVOD app with paging on, a refreshed live channel opens the channel
                    // view and then leaves this screen through back, instead of redrawing the
                    // list.
                    if (AppConstants.isTvodApp() && GenericUtilsKt.isLiveChannel(refreshedItem) && GenericUtilsKt.isPaginationEnabled() && !AppUtils.isEmpty(getActivity())) {
                        new EPGViewUtils(refreshedItem, RecyclerFragment.this).onChannelClick(refreshedItem, (MainActivity) getActivity());
                        getActivity().onBackPressed();
                    } else if (isAdded()) {
                        ThemeUtils.setBigCardsCount(sectionIdentifier, 0);
                        setAdapter();
                    }
                }
            }
        };
        return view;
    }

    /**
     * Only the section now shown in the host ViewPager2 changes the toolbar. Scroll plus
     * enterAlways hides the toolbar as the list scrolls up and brings it back on any downward
     * scroll. requestLayout on the app bar applies the new flags.
     */
    public void setScrollableFlags() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            AppBarLayout appbar = ((MainActivity) getActivity()).findViewById(R.id.appBar);
            Toolbar toolbar = ((MainActivity) getActivity()).findViewById(R.id.toolbar);
            ViewPager2 viewPager2 = ((MainActivity) getActivity()).findViewById(R.id.viewpager);
            if (viewPager2.getCurrentItem() == sectionIdentifier) {
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                toolbar.setLayoutParams(params);
                appbar.requestLayout();
            }
        }
    }

    /**
     * Installs a fresh AppBarLayout.Behavior whose drag callback always allows dragging, so the
     * app bar answers drags made on it directly. It runs on creation and on every resume.
     */
    public void fixedCoordinatorLayout() {
        if (getActivity() instanceof MainActivity) {
            AppBarLayout appBarLayout = ((MainActivity) getActivity()).findViewById(R.id.appBar);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            lp.setBehavior(new AppBarLayout.Behavior());
            appBarLayout.requestLayout();
            AppBarLayout.Behavior behaviour = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
            if (behaviour != null) {
                behaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Opens a tapped item. The dynamic-list path is cleared unless the tap comes through a nested
     * parent. A nested parent also becomes mazIdIdentifier and, for dynamic lists, sets the
     * analytics path. Without mContext nothing opens.
     */
    public void onRowClickedEvent(Menu menu, int position, ArrayList<ItemNAd> items, boolean isSingleMenuItem, Menu bigCardParent, boolean hasParent) {
        if (bigCardParent == null || !hasParent) {
            AppConstants.dynamicListContentFullPath = "";
        }
        if (bigCardParent != null) {
            mazIdIdentifier = bigCardParent.getIdentifier();
            if (bigCardParent.isDynamicList()) {
                AppConstants.dynamicListContentFullPath = GoogleAnalyaticHandler.getCompletePath(bigCardParent);
            }
        }
        // A null items argument falls back to the whole screen list. Nested clicks pass the nested
        // parent's own prepared children instead.
        ArrayList<ItemNAd> listToSend = items == null ? itemNAds : items;
        if (null != mContext) {
            ThemeClickUtils.onRowClickedEvent((Activity) mContext, menu, position, null, listToSend,
                    false, false, false, mazIdIdentifier, sectionIdentifier, getParentFragment(), isSingleMenuItem, hasParent, false);
        }
    }

    /**
     * Saving works against the current itemNAds, so it needs setAdapter to have run and mContext
     * to be set.
     */
    @Override
    public void onSaveMenuItemClick(int parentPosition, String identifier, boolean isDelete) {
        if (null != mContext) {
            SaveUtils.onSaveMenuItemClick(mContext, RecyclerFragment.this, itemNAds, identifier, isDelete);
        }
    }

    /**
     * Maps a clicked identifier to a position and opens it. Top-level items are searched first.
     * For nested clicks in videoGrid or hero screens, the children of each top-level item are
     * searched. Every exception, including a failed cast of the first item to Menu, is printed and
     * ignored.
     */
    @Override
    public void onClickMenuItem(int parentPosition, String identifier, boolean isNestedItem) {
        try {
            if (null != itemNAds && itemNAds.size() > 0) {
                int position = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, identifier);
                boolean isNavigateToParentMenu = false;
                Menu bigCardParent = null;
                ArrayList<Menu> menus = null;
                // The parent of the first item supplies the layout when the first item's own
                // layout is not videoGrid or hero.
                Menu firstItemParent = AppFeedManager.getParent(((Menu) itemNAds.get(0)).getIdentifier());
                String layout = ((Menu) itemNAds.get(0)).getLayout();
                if (position == -1 && ((layout != null && (layout.equals("videoGrid") || layout.equals("hero"))) || ((!AppUtils.isEmpty(firstItemParent) && !AppUtils.isEmpty(firstItemParent.getLayout())) && (firstItemParent.getLayout().equals("videoGrid") || firstItemParent.getLayout().equals("hero"))))
                        && isNestedItem) {
                    // Search the children of each nested parent for the clicked item
                    for (ItemNAd itemNAd : itemNAds) {
                        bigCardParent = (Menu) itemNAd;
                        menus = AppFeedManager.getMenus(bigCardParent.getIdentifier());
                        position = AppUtils.getPositionByIdentifierForMenus(menus, identifier);
                        isNavigateToParentMenu = true;
                        if (position != -1) {
                            break;
                        }
                    }
                }

                // For a nested hit, position indexes the nested parent's children, not itemNAds.
                // That is why the menu is fetched by identifier and the matching row is then
                // scrolled to that child.
                if (position > -1) {
                    Menu menu = isNavigateToParentMenu ? AppFeedManager.getItem(identifier) : (Menu) itemNAds.get(position);
                    onRowClickedEvent(menu, position, isNavigateToParentMenu ? Utils.prepareListForAdapter(menus, bigCardParent) : null,
                            isNavigateToParentMenu, isNavigateToParentMenu ? bigCardParent : null, isNestedItem);
                    if (isNavigateToParentMenu) {
                        childPosition(bigCardParent, position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the refresh machinery the current lists, the parent and the callback it should call
     * when new data is ready.
     */
    @Override
    public RefreshModel getDisplayedItems() {
        return new RefreshModel(itemNAds, menus, parent, refreshFeed);
    }

    /**
     * Rebuilds itemNAds and, when parent is set, replaces adapter, layout manager and background
     * to fit the parent's layout. It is called from creation, refresh, visibility, configuration
     * change and MazId updates. With no parent, only the empty-text visibility and colour change.
     */
    private void setAdapter() {
        if (menus != null && !menus.isEmpty())
            textNoItem.setVisibility(View.GONE);
        else
            textNoItem.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            if (ColorUtils.isLightColorTheme())
                textNoItem.setTextColor(getActivity().getResources().getColor(R.color.text_color_black));
            else
                textNoItem.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
        // Rebuilt on every call, so it always follows the latest menus.
        itemNAds = Utils.prepareListForAdapter(menus, parent);
        if (!AppUtils.isEmpty(parent)) {
            String layout = parent.getLayout();
            // On staging, a stored theme replaces the feed layout unless it is empty or the
            // default theme, or the parent layout is "module". A null layout takes the stored
            // value either way.
            if (AppConfig.IS_STAGING) {
                String newLayout = PersistentManager.getLayoutThemeOnStaging();
                if (!TextUtils.isEmpty(newLayout) && !newLayout.equalsIgnoreCase(getString(R.string.default_layout_theme)) && !"module".equalsIgnoreCase(layout)) {
                    layout = newLayout;
                }
                if (layout == null) {
                    layout = newLayout;
                }
            }
            // Worked out once and given to most adapters, so they can draw locked content for this
            // parent.
            boolean locked = PurchaseHelper.getInstance().isLocked(parent);
            if (isParentSeriesType)
                layout = "series";
            // layout must be non-null here, because a switch on a null String throws
            // NullPointerException. A value matching no case keeps the previous adapter, which is
            // attached again below.
            switch (layout) {
                case "cards":
                    if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                        this.adapter = new CardFragmentAdapter(getParentFragment().getActivity(), itemNAds, this, sectionIdentifier, false, mazIdIdentifier, locked, parent);
                        linearLayoutManager = new CardViewCenterLayoutManager(getParentFragment().getActivity());
                        recyclerView.setLayoutManager(linearLayoutManager);
                        // The full redraw is posted so it runs after the layout manager swap has
                        // taken effect in the next layout pass.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    break;
                case "bigcards":
                    recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    if (getParentFragment() != null && getParentFragment().getActivity() != null && null != mContext) {
                        // ThemeUtils derives the card pattern from the items and the card width
                        // from the parent fragment.
                        this.adapter = new BigCardsFragmentAdapter(getParentFragment().getActivity(), itemNAds, this, ThemeUtils.getLayoutPattern(itemNAds), ThemeUtils.getBigCardsWidth(getParentFragment()), sectionIdentifier);
                        linearLayoutManager = new LinearLayoutManager(mContext);
                        recyclerView.setLayoutManager(linearLayoutManager);
                    }
                    break;
                case "fullTile":
                    recyclerView.setBackgroundColor(Color.parseColor("#e9e9e9"));
                    if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                        this.adapter = new FullTileFragmentAdapter(getParentFragment().getActivity(), itemNAds, this, sectionIdentifier, 1, false, mazIdIdentifier, locked);
                        linearLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(linearLayoutManager);
                    }
                    break;
                case "videoGrid":
                    if (getActivity() != null) {
                        textNoItem.setTextColor(getActivity().getResources().getColor(R.color.text_color_black));
                    }
                    recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    if (getParentFragment() != null && getParentFragment().getActivity() != null && null != mContext) {
                        // When the list is non-empty and no child is of type "menu", the parent
                        // itself becomes the single row, with the content flag true. Otherwise
                        // each child menu is a row. Either way the CTA is shown again only if it
                        // was visible when the previous section paused.
                        if (!AppUtils.isEmpty(itemNAds) && itemNAds != null && isContentMenu()) {
                            isContentMenu = true;
                            ArrayList<Menu> menu = new ArrayList<>();
                            menu.add(parent);
                            this.adapter = new VideoGridFragmentAdapter(getParentFragment().getActivity(), menu, this, sectionIdentifier, parent, true);
                            if (MainActivity.wasCtaVisibleInLastSection) {
                                ((MainActivity) mContext).handleCta(parent, sectionIdentifier, false, true);
                            }
                        } else {
                            this.adapter = new VideoGridFragmentAdapter(getParentFragment().getActivity(), menus, this, sectionIdentifier, parent, false);
                            if (menus != null && !menus.isEmpty() && MainActivity.wasCtaVisibleInLastSection) {
                                boolean bannerEnabledForParent = CachingManager.showGlobalCta(parent);
                                ((MainActivity) mContext).handleCta(parent, sectionIdentifier, false, bannerEnabledForParent);
                            }
                        }
                        linearLayoutManager = new LinearLayoutManager(mContext);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        // A feed-level background colour overrides white when set.
                        // Color.parseColor throws on a string it cannot parse.
                        Feed feed = CachingManager.getAppFeed();
                        if (AppUtils.isEmpty(feed.getVideoGridBgColor()))
                            recyclerView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                        else
                            recyclerView.setBackgroundColor(Color.parseColor(feed.getVideoGridBgColor()));
                    }
                    break;
                case "hero":
                    if (getActivity() != null) {
                        textNoItem.setTextColor(getActivity().getResources().getColor(R.color.text_color_black));
                    }
                    recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    if (getParentFragment() != null && getParentFragment().getActivity() != null && null != mContext) {
                        // Same split as videoGrid. A parent whose children are all content becomes
                        // a single hero row, and paging is then switched off through
                        // isContentMenu.
                        if (!AppUtils.isEmpty(itemNAds) && itemNAds != null && isContentMenu()) {
                            isContentMenu = true;
                            ArrayList<Menu> menu = new ArrayList<>();
                            menu.add(parent);
                            this.adapter = new HeroSliderGridFragmentAdapter(getParentFragment().getActivity(), menu, this, sectionIdentifier, parent, true);
                            if (MainActivity.wasCtaVisibleInLastSection) {
                                ((MainActivity) mContext).handleCta(parent, sectionIdentifier, false, true);
                            }
                        } else {
                            this.adapter = new HeroSliderGridFragmentAdapter(getParentFragment().getActivity(), menus, this, sectionIdentifier, parent, false);
                            if (menus != null && !menus.isEmpty() && MainActivity.wasCtaVisibleInLastSection) {
                                boolean bannerEnabledForParent = CachingManager.showGlobalCta(parent);
                                ((MainActivity) mContext).handleCta(parent, sectionIdentifier, false, bannerEnabledForParent);
                            }
                        }
                        linearLayoutManager = new LinearLayoutManager(mContext);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        if (AppUtils.isEmpty(CachingManager.getAppFeed().getVideoGridBgColor()))
                            recyclerView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                        else
                            recyclerView.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getVideoGridBgColor()));
                    }
                    break;
                case "coverList":
                    if (getParentFragment() != null && getParentFragment().getContext() != null && null != mContext) {
                        // This case attaches its adapter itself as well as at the shared call
                        // below. The row width comes from getNewWidth, which depends on the
                        // current screen size.
                        int itemLayoutCode = AppUtils.getContentType(menus);
                        linearLayoutManager = new LinearLayoutManager(mContext);
                        adapter = new CoverListFragmentAdapter(getParentFragment().getContext(), menus, sectionIdentifier, this, itemLayoutCode, getNewWidth(), false, mazIdIdentifier, locked);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setBackgroundColor(Color.WHITE);
                    }
                    break;
                case "list":
                    if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                        this.adapter = new ListViewAdapter(itemNAds, getParentFragment().getActivity(), this, sectionIdentifier, false, mazIdIdentifier, locked, false);
                        linearLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setHasFixedSize(true);
                    }
                    break;
                // The text layout reads menus rather than itemNAds. The grey background applies
                // only under a light colour theme.
                case "text":
                    if (ColorUtils.isLightColorTheme())
                        recyclerView.setBackgroundColor(Color.parseColor("#e9e9e9"));
                    if (null != mContext) {
                        this.adapter = new TextAdapter(getActivity(), menus, sectionIdentifier, this);
                        linearLayoutManager = new LinearLayoutManager(mContext);
                        recyclerView.setLayoutManager(linearLayoutManager);
                    }
                    break;
                case "mosaic":
                    // Mosaic rows are built from models derived from the whole item list. Unlike
                    // the other cases, this one has no parent-fragment guard, so getActivity must
                    // be non-null here.
                    mosaicArticles = AppUtils.prepareModel(itemNAds);
                    int screenHeight = AppUtils.getHeightOfDevice(getActivity());
                    adapter = new MosaicFragmentAdapter(getActivity(), itemNAds, mosaicArticles, sectionIdentifier, screenHeight, this, false, mazIdIdentifier, locked);
                    int padding = (int) getActivity().getResources().getDimension(R.dimen.mosaic_view_margin);
                    // The custom manager reports the mosaic margin as bottom padding, leaving
                    // space below the last row.
                    linearLayoutManager = new MoasicViewLayoutManager(getActivity(), padding);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    break;
                case "simpleGrid":
                    // Example at width 320: landscape thumbnails give 320*9/16 = 180, and any
                    // other orientation gives 320*3/2 = 480. With no orientation set, ThemeUtils
                    // works out the height from the menus.
                    recyclerView.setBackgroundColor(Color.parseColor(ColorUtils.getPrimaryColor()));
                    if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                        int screenWidth = AppUtils.getDisplayMetrics(getParentFragment().getActivity()).widthPixels;
                        int width = ThemeUtils.getRegularViewWidth(getParentFragment(), screenWidth);
                        int height;
                        if (!AppUtils.isEmpty(parent) && !AppUtils.isEmpty(parent.getThumbOrientation())) {
                            if (parent.getThumbOrientation().equals("landscape")) {
                                height = (width * 9) / 16;
                            } else {
                                height = width * 3 / 2;
                            }
                        } else {
                            height = ThemeUtils.getRegularViewHeight(menus, width);
                        }
                        this.adapter = new SimpleGridAdapter(getParentFragment().getActivity(), menus, this, width, height, sectionIdentifier, locked);
                        // The span count comes from the parent fragment. From here on, the
                        // pagination listener tracks this grid manager.
                        gridLayoutManager = new GridLayoutManager(getContext(), ThemeUtils.getSimpleGridSpanCount(getParentFragment()), GridLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setHasFixedSize(true);
                    }
                    break;
                case "series":
                    if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                        this.adapter = new SeriesItemAdapter(getParentFragment().getActivity(), itemNAds, this, this.sectionIdentifier, false, mazIdIdentifier, seriesSeasonPosition, parent);
                        linearLayoutManager = new LinearLayoutManager(getParentFragment().getActivity(), RecyclerView.VERTICAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.post(() -> adapter.notifyDataSetChanged());
                    }
                    break;
                case "edge":
                    // The layout manager is made and attached before the adapter because the item
                    // width and image height come from it.
                    linearLayoutManager = new EdgeViewCenterLayoutManager(getActivity());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    int edgeWidth = ((EdgeViewCenterLayoutManager) linearLayoutManager).getWidthOfItemView();
                    int edgeHeight = ((EdgeViewCenterLayoutManager) linearLayoutManager).getHeightOfImageView();
                    // Orientation code 3 uses the item width as the palette height
                    int paletteHeight = GenericUtilsKt.getParentThumbnailOrientationCode(parent) == 3 ? edgeWidth : edgeHeight;
                    if (getParentFragment() != null && getParentFragment().getContext() != null) {
                        this.adapter = new EdgeViewAdapter(getParentFragment().getContext(), itemNAds, edgeWidth, paletteHeight, this, sectionIdentifier, false, mazIdIdentifier, locked);
                    }
                    break;
                // Shares ListViewAdapter with "list". The last constructor flag set to true and
                // the black background tell the two apart.
                case "squared":
                    if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                        if (!AppUtils.isEmpty(getParentFragment().getActivity().getResources())) {
                            recyclerView.setBackgroundColor(getParentFragment().getActivity().getResources().getColor(R.color.black));
                        }
                        this.adapter = new ListViewAdapter(itemNAds, getParentFragment().getActivity(), this, sectionIdentifier, false, mazIdIdentifier, locked, true);
                        linearLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setHasFixedSize(true);
                    }
                    break;
            }

            recyclerView.setAdapter(adapter);
            recyclerView.clearOnScrollListeners();
            // Paging applies only when enabled in the feed and when the screen is not a single
            // content row. A stored page is kept only if the adapter already holds more than
            // PER_PAGE_SIZE items. Otherwise the entry is reset to page 1 with last-page false.
            if (GenericUtilsKt.isPaginationEnabled() && !isContentMenu) {
                if (AppFeedManager.pageNumMap.containsKey(parent.getIdentifier())) {
                    if (null != adapter && adapter.getItemCount() > AppConstants.PER_PAGE_SIZE) {
                        currentPage = AppFeedManager.pageNumMap.get(parent.getIdentifier()).getPageNum();
                    } else {
                        currentPage = PAGE_START;
                        AppFeedManager.pageNumMap.put(parent.getIdentifier(), new CurrentPageInfo(currentPage, false));

                    }
                }
                // The grid manager is used when one exists, otherwise the linear one. The listener
                // calls loadMoreItems while isLoading and isLastPage are both false.
                recyclerView.addOnScrollListener(new PaginationScrollListener(!AppUtils.isEmpty(gridLayoutManager) ? gridLayoutManager : linearLayoutManager) {
                    @Override
                    protected void loadMoreItems() {
                        // The page number goes up before the request, so stored page 1 asks for
                        // page 2 next. isLoading stays true until the page comes back.
                        isLoading = true;
                        currentPage = currentPage + 1;
                        loadNextPage();
                    }

                    @Override
                    public boolean isLastPage() {
                        // The last-page flag is read from the parent's entry in pageNumMap and
                        // counts as false when there is no entry.
                        if (AppFeedManager.pageNumMap.containsKey(parent.getIdentifier())) {
                            return Boolean.TRUE.equals(Objects.requireNonNull(AppFeedManager.pageNumMap.get(parent.getIdentifier())).getLastPage());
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
    }

    /**
     * Asks PaginationUtils for page currentPage of parent and appends the result to whichever
     * adapter type is attached. An empty page appends nothing, but isLoading is still cleared so
     * later scrolls can try again.
     */
    private void loadNextPage() {
        PaginationUtils.getPageItemFeed(parent, currentPage, false, new OnUpdatedItems() {
            @Override
            public void pageItems(ArrayList<Menu> menus, boolean isLastPage) {
                isLoading = false;
                if (!AppUtils.isEmpty(menus)) {
                    if (adapter instanceof CardFragmentAdapter) {
                        ((CardFragmentAdapter) adapter).addPageItems(menus);
                    } else if (adapter instanceof TextAdapter) {
                        ((TextAdapter) adapter).addPageItems(menus);
                    } else if (adapter instanceof ListViewAdapter) {
                        ((ListViewAdapter) adapter).addPageItems(menus);
                    } else if (adapter instanceof EdgeViewAdapter) {
                        ((EdgeViewAdapter) adapter).addPageItems(menus);
                    } else if (adapter instanceof FullTileFragmentAdapter) {
                        ((FullTileFragmentAdapter) adapter).addPageItems(menus);
                    } else if (adapter instanceof CoverListFragmentAdapter) {
                        ((CoverListFragmentAdapter) adapter).addPageItems(menus);
                    } else if (adapter instanceof BigCardsFragmentAdapter) {
                        ((BigCardsFragmentAdapter) adapter).addPageItems(menus);
                    } else if (adapter instanceof SimpleGridAdapter) {
                        ((SimpleGridAdapter) adapter).addPageItems(menus);
                    } else if (adapter instanceof SeriesItemAdapter) {
                        // The series adapter takes ItemNAd rows, so the new menus are prepared
                        // against parent first.
                        ArrayList<ItemNAd> newItems = Utils.prepareListForAdapter(menus, parent);
                        ((SeriesItemAdapter) adapter).addPageItems(newItems);
                    } else if (adapter instanceof MosaicFragmentAdapter) {
                        // Mosaic models depend on the whole list, so the page is appended to menus
                        // and both itemNAds and the models are rebuilt before the adapter gets
                        // them.
                        if (null != RecyclerFragment.this.menus) {
                            RecyclerFragment.this.menus.addAll(menus);
                        }
                        itemNAds = Utils.prepareListForAdapter(RecyclerFragment.this.menus, parent);
                        mosaicArticles = AppUtils.prepareModel(itemNAds);
                        ((MosaicFragmentAdapter) adapter).addPageItems(menus, mosaicArticles);
                    } else if (adapter instanceof VideoGridFragmentAdapter) {
                        ((VideoGridFragmentAdapter) adapter).addPageItems(menus);
                    } else if (adapter instanceof HeroSliderGridFragmentAdapter) {
                        ((HeroSliderGridFragmentAdapter) adapter).addPageItems(menus);
                    }
                }
            }
        });
    }

    /**
     * True when no Menu entry in itemNAds has type "menu". Entries that are not Menu objects are
     * skipped, and an empty list gives true. It is distinct from the field of the same name, which
     * this result sets.
     */
    private boolean isContentMenu() {
        for (ItemNAd item : itemNAds) {
            if (item instanceof Menu) {
                if (((Menu) item).getType().equals("menu")) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * A section becoming visible with data is rebuilt in full and its toolbar flags are applied
     * again. An empty section is left as it is.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (menus != null && !menus.isEmpty()) {
                if (getActivity() != null) {
                    setScrollableFlags();
                    setAdapter();
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores in a static whether the CTA was showing, so the next section's setAdapter decides
     * whether to show it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mContext && getActivity() instanceof MainActivity) {
            MainActivity.wasCtaVisibleInLastSection = ((MainActivity) mContext).isCtaVisible();
        }
    }

    /**
     * Toolbar flags and the app bar behaviour are set before the superclass resume. The rest syncs
     * the host screen: screen logging, back button, title, feed-open event, banner and CTA. It
     * then reloads MazId data and opens any default section.
     */
    @Override
    public void onResume() {
        if (getActivity() != null) {
            setScrollableFlags();
            fixedCoordinatorLayout();
        }
        super.onResume();
        if (parent != null && getParentFragment() != null && getParentFragment().getActivity() != null && getActivity() instanceof MainActivity)
            ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
        // MazId and dynamic-list feeds skip the back-button update here. The title update is
        // limited to dynamic-list feeds.
        if (!MazIdUtils.isMazIdFeedType(parent, false) && !DynamicListUtils.isDynamicListFeed(parent, false)) {
            if (getParentFragment() != null && getParentFragment().getActivity() != null && getActivity() instanceof MainActivity)
                ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);
        }
        if (DynamicListUtils.isDynamicListFeed(parent, true)) {
            if (getParentFragment() != null && getParentFragment().getActivity() != null && getActivity() instanceof MainActivity) {
                if (!AppUtils.isEmpty(parent.getTitle())) {
                    ((MainActivity) getParentFragment().getActivity()).toolbar.setTitle(parent.getTitle());
                }
            }
        }
        if (menus != null && !menus.isEmpty()) {
            // The feed-opened event is logged only when no metering category is stored.
            if (isFeedOpen(menus) && TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo()) && getParentFragment() != null && getParentFragment().getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent, sectionIdentifier);
            }
            hideBannerForHeroAndSeriesLayout();
            if (null != parent && null != parent.getLayout()) {
                // Only videoGrid parents use the parent's global CTA setting. Every other layout
                // passes false.
                if (!AppUtils.isEmpty(parent) && parent.getLayout().equals("videoGrid")) {
                    if (menus != null && !menus.isEmpty() && getActivity() instanceof MainActivity) {
                        boolean bannerEnabledForParent = CachingManager.showGlobalCta(parent);
                        displayCtaHandling(menus, parent, sectionIdentifier, true, bannerEnabledForParent);
                    }
                } else if (getActivity() instanceof MainActivity) {
                    displayCtaHandling(menus, parent, sectionIdentifier, true, false);
                }
            }
        }
        refreshMazIdFeeds();
        if (adapter != null) {
            // Default-section handling waits until an adapter exists, because it works on the
            // prepared itemNAds.
            DefaultSectionUtils.openDefaultSectionHandling(getContext(), itemNAds, this);
        }
    }

    /**
     * Hero and series screens hide the section banner. Every other layout lets the base class
     * decide whether to show it.
     */
    private void hideBannerForHeroAndSeriesLayout() {
        if (isHeroOrSeriesLayout()) {
            if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
            }
        } else {
            if (getActivity() instanceof MainActivity) {
                displayBannerHandling(parent, sectionIdentifier);
            }
        }
    }

    /**
     * Requires a non-null parent layout even when the series flag is set, and a MainActivity host
     * behind the parent fragment.
     */
    private boolean isHeroOrSeriesLayout() {
        return parent != null && parent.getLayout() != null && (parent.getLayout().equalsIgnoreCase("hero") || isParentSeriesType)
                && (getParentFragment() != null && getParentFragment().getActivity() != null && getParentFragment().getActivity() instanceof MainActivity);
    }

    /**
     * Notes the list size, lets updateMazIdFeedItems reload, and then compares the size with the
     * cache. Example: 10 before and 12 cached leads to a full setAdapter rebuild. 10 and 10 leads
     * only to notifyDataSetChanged. An empty list before the update never causes a rebuild.
     */
    private void refreshMazIdFeeds() {
        int prevSize = 0;
        if (!AppUtils.isEmpty(menus)) {
            prevSize = menus.size();
        }
        updateMazIdFeedItems();

        if (adapter != null) {
            // adapter is only set by a setAdapter run that had a parent, so parent is non-null
            // here.
            ArrayList<Menu> cacheMenu = AppFeedManager.getMenus(parent.getIdentifier());
            if (!AppUtils.isEmpty(parent) && !AppUtils.isEmpty(menus) && !AppUtils.isEmpty(cacheMenu) && prevSize > 0 && prevSize != cacheMenu.size()) {
                menus = cacheMenu;
                setAdapter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * For MazId feeds, the cached children are pushed into the existing adapter in place. An empty
     * result calls setAdapter instead so the empty text shows. Layouts without a case here, such
     * as hero or series, only get menus replaced.
     */
    private void updateMazIdFeedItems() {
        if (!AppUtils.isEmpty(parent)) {
            if (MazIdUtils.isMazIdFeedType(parent, true)) {
                String layout = parent.getLayout();
                menus = AppFeedManager.getMenus(parent.getIdentifier());
                switch (layout) {
                    case "cards":
                        if (adapter instanceof CardFragmentAdapter) {
                            if (null != menus && menus.size() > 0) {
                                ((CardFragmentAdapter) adapter).setUpdatedMazIdItems(menus);
                            } else {
                                setAdapter();
                            }
                        }
                        break;
                    case "bigcards":
                        if (adapter instanceof BigCardsFragmentAdapter) {
                            if (null != menus && menus.size() > 0) {
                                ((BigCardsFragmentAdapter) adapter).setUpdatedMazIdItems(menus);
                            } else {
                                setAdapter();
                            }
                        }
                        break;
                    case "fullTile":
                        if (adapter instanceof FullTileFragmentAdapter) {
                            if (null != menus && menus.size() > 0) {
                                ((FullTileFragmentAdapter) adapter).setUpdatedMazIdItems(menus);
                            } else {
                                setAdapter();
                            }
                        }
                        break;
                    case "videoGrid":
                        if (adapter instanceof VideoGridFragmentAdapter) {
                            if (null != menus && menus.size() > 0) {
                                ((VideoGridFragmentAdapter) adapter).setUpdatedMazIdItems(menus);
                            } else {
                                setAdapter();
                            }
                        }
                        break;
                    case "list":
                    case "squared":
                        if (adapter instanceof ListViewAdapter) {
                            if (null != menus && menus.size() > 0) {
                                ((ListViewAdapter) adapter).setUpdatedMazIdItems(menus);
                            } else {
                                setAdapter();
                            }
                        }
                        break;
                    case "coverList":
                        if (adapter instanceof CoverListFragmentAdapter) {
                            if (null != menus && menus.size() > 0) {
                                ((CoverListFragmentAdapter) adapter).setUpdatedMazIdItems(menus);
                            } else {
                                setAdapter();
                            }
                        }
                        break;
                    case "edge":
                        if (adapter instanceof EdgeViewAdapter) {
                            if (null != menus && menus.size() > 0) {
                                ((EdgeViewAdapter) adapter).setUpdatedMazIdItems(menus);
                            } else {
                                setAdapter();
                            }
                        }
                        break;
                    case "text":
                        if (adapter instanceof TextAdapter) {
                            if (null != menus && menus.size() > 0) {
                                ((TextAdapter) adapter).setUpdatedMazIdItems(menus);
                            } else {
                                setAdapter();
                            }
                        }
                        break;
                    case "mosaic":
                        if (adapter instanceof MosaicFragmentAdapter) {
                            // Mosaic needs rebuilt rows and models first, and falls back to a
                            // rebuild when no models come out.
                            itemNAds = Utils.prepareListForAdapter(menus, parent);
                            mosaicArticles = AppUtils.prepareModel(itemNAds);
                            if (null != mosaicArticles && mosaicArticles.size() > 0) {
                                ((MosaicFragmentAdapter) adapter).setUpdatedMazIdItems(menus, mosaicArticles);
                            } else {
                                setAdapter();
                            }
                        }
                        break;
                    case "simpleGrid":
                        if (adapter instanceof SimpleGridAdapter) {
                            if (null != menus && menus.size() > 0) {
                                ((SimpleGridAdapter) adapter).setUpdatedMazIdItems(menus);
                            } else {
                                setAdapter();
                            }
                        }
                        break;
                }
            } else if (AppUtils.isEmpty(menus)) {
                menus = AppFeedManager.getMenus(parent.getIdentifier());
                if (null == menus || menus.isEmpty()) {
                    setAdapter();
                }
            }
        }
    }

    /**
     * Scrolls a nested row to a child position. Only the videoGrid and hero adapters have nested
     * rows, so the other adapter types ignore the call.
     */
    @Override
    public void childPosition(Menu parent, int position) {
        if (adapter instanceof VideoGridFragmentAdapter) {
            ((VideoGridFragmentAdapter) adapter).scrollToPosition(parent, position);
        } else if (adapter instanceof HeroSliderGridFragmentAdapter) {
            ((HeroSliderGridFragmentAdapter) adapter).scrollToPosition(parent, position);
        }
    }

    /**
     * Rebuilds before the superclass call so sizes read from display metrics fit the new
     * orientation. The CTA and banner are then shown again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setAdapter();
        if (menus != null && menus.size() > 0) {
            boolean bannerAdsEnabled = CachingManager.showGlobalCta(parent);
            displayCtaHandling(menus, parent, sectionIdentifier, true, bannerAdsEnabled);
        }
        if (parent != null && !isHeroOrSeriesLayout())
            displayBannerHandling(parent, sectionIdentifier);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDeepLinkForHPub(String deepLinkUrl) {
        // getContext must be a MainActivity for this cast.
        if (!TextUtils.isEmpty(deepLinkUrl))
            DeepLinkUtils.handleDeeplink((MainActivity) getContext(), deepLinkUrl);
    }

    @Override
    public void onDestroy() {
        // Ends the time-in-feed analytics event when the list counts as an open feed.
        if (isFeedOpen(menus)) {
            GoogleAnalyaticHandler.endTimeInFeedEvent();
        }
        super.onDestroy();
    }

    /**
     * Gives 70% of the shorter screen side, with integer division. Example: 1080x1920 gives 756,
     * and 1920x1080 also gives 756. It returns 0 with no parent activity.
     */
    private int getNewWidth() {
        if (getParentFragment() != null && getParentFragment().getActivity() != null) {
            DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(getParentFragment().getActivity());
            int heightPixels = displayMetrics.heightPixels;
            int widthPixels = displayMetrics.widthPixels;
            if (heightPixels > widthPixels) {
                return (70 * widthPixels) / 100;
            } else {
                return (70 * heightPixels) / 100;
            }
        }
        return 0;
    }

    /**
     * Redraws the visible rows with the item as payload so download progress updates. It runs only
     * when scrolling has stopped, and never for hero or videoGrid. Any exception, such as a
     * visible position past the end of menus, is logged and ignored.
     */
    public void onProgressUpdate() {
        try {
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !"hero".equalsIgnoreCase(parent.getLayout()) && !"videoGrid".equalsIgnoreCase(parent.getLayout())) {
                int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                // Positions here index menus directly, while the adapter may hold more rows than
                // menus.
                for (int index = firstVisible; index <= lastVisible; index++) {
                    Menu item = menus.get(index);
                    if (AppFeedManager.progressMap != null) {
                        String downloadedId = GenericUtilsKt.getDownloadedID(item);
                        if (AppFeedManager.progressMap.containsKey(downloadedId)) {
                            int viewType = adapter.getItemViewType(index);
                            // For a row whose download id is being tracked and whose view type is
                            // 4, the next position is notified instead. Raising index also moves
                            // the loop on, so that next row is not visited again.
                            if (viewType == 4) {
                                index = index + 1;
                            }
                        }

                        if (recyclerView != null && recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyItemChanged(index, item);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Log.d("Exception: ", exception.toString());
        }

    }

    /**
     * With a parent known, it is refreshed at once. Otherwise the parent is found through the
     * first menu. With neither, no refresh starts.
     */
    @Override
    public void onRefresh() {
        if (parent != null) {
            new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
        } else if (menus != null && !menus.isEmpty()) {
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
        }
    }

    @Override
    public void onDeepLinkTypeForOther(String deepLinkUrl, int itemPosition) {
        // itemPosition is used as an index into menus. Only non-negative values with an adapter,
        // menus and mContext present are handled.
        if (itemPosition > -1 && null != adapter && null != menus && menus.size() > 0 && null != mContext) {
            ThemeClickUtils.finalEndCaseHandling((Activity) mContext, menus.get(itemPosition), null,
                    itemNAds, false, false, false,
                    false, mazIdIdentifier, sectionIdentifier, getParentFragment(), false);
        }
    }

    /**
     * Public entry for outside callers to reload MazId feed items.
     */
    public void updateMazIdFeeds() {
        refreshMazIdFeeds();
    }

    public void notifyAdapter() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the content URL in the in-app web screen, but only with a MainActivity host and a
     * non-empty URL.
     */
    @Override
    public void articleDoesNotExistOpenContentUrl(String contentUrl, String oldId) {
        if (null != getActivity() && !TextUtils.isEmpty(contentUrl) && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            MainActivity.callInternalWebActivity(contentUrl, mainActivity, oldId);
        }
    }

    /**
     * A default section opens as a plain top-level click with no nested parent.
     */
    @Override
    public void openDefaultSection(Menu menu, int pos) {
        onRowClickedEvent(menu, pos, null, false, null, false);
    }

    /**
     * Linear layout manager that reports a fixed bottom padding. Only the two-argument constructor
     * sets padding, so the others report 0.
     */
    private class MoasicViewLayoutManager extends LinearLayoutManager {
        Context context;
        private int padding;

        public MoasicViewLayoutManager(Context context, int padding) {
            super(context);
            this.padding = padding;
        }

        public MoasicViewLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public MoasicViewLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * Gives the padding given at construction instead of the view's own padding.
         */
        @Override
        public int getPaddingBottom() {
            return padding;
        }
    }
}
