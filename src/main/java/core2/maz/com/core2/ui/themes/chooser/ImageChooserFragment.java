/*
 * Shows a section's child menus as a vertical list inside a parent fragment, using
 * ImageChooserAdapter, with pull-to-refresh and optional pagination. It also sets the shared app
 * bar and toolbar scroll behaviour based on whether the list fits on one screen. Menus come from
 * the fragment arguments or from AppFeedManager, are filtered, and are handed to a freshly built
 * adapter. A refresh ends in refreshFeed.finishRefresh, which resets paging and rebuilds the
 * adapter. A scroll listener bumps currentPage and appends each fetched page. Paging state lives
 * in isLoading, currentPage and AppFeedManager.pageNumMap, keyed by the parent's identifier.
 * onCreateView must run before onViewCreated and onRefresh, because it sets menus, parent and
 * refreshFeed.
 */
package core2.maz.com.core2.ui.themes.chooser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.CurrentPageInfo;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.defaultsection.DefaultSectionCallback;
import core2.maz.com.core2.features.defaultsection.DefaultSectionUtils;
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
import core2.maz.com.core2.ui.fragments.SaveFragment;
import core2.maz.com.core2.ui.pagination.OnUpdatedItems;
import core2.maz.com.core2.ui.pagination.PaginationScrollListener;
import core2.maz.com.core2.ui.pagination.PaginationUtils;
import core2.maz.com.core2.ui.themes.utilities.ThemeClickUtils;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;

import java.util.ArrayList;
import java.util.Objects;

public class ImageChooserFragment extends ParentBaseFragment implements SwipeRefreshLayout.OnRefreshListener, DefaultSectionCallback {
    ArrayList<ItemNAd> itemNAds = null;
    private Context mContext;
    private RecyclerView recyclerView;
    private ArrayList<Menu> menus;
    private Menu parent = null;
    /**
     * Copied from the parent fragment and compared with the ViewPager2's current item, so toolbar
     * flags change only while this section is the page on screen.
     */
    private int sectionIdentifier;
    /**
     * Raw "parentId" argument, kept even when no parent item is found; used for the MazId feed
     * check and passed to click handling.
     */
    private String mazIdIdentifier;
    private MazSwipeRefreshLayout swipeRefreshLayout;
    private RefreshFeed refreshFeed;
    private RecyclerView.Adapter adapter;

    /**
     * First page number; finishRefresh and setAdapter reset paging to it.
     */
    private static final int PAGE_START = 1;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True while a page request is in flight, so the scroll listener does not ask for another
     * page; loadNextPage's callback clears it.
     */
    private boolean isLoading = false;
    private int currentPage = PAGE_START;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context comes from the parent fragment; setAdapter uses it for the layout manager, and
        // the click handlers cast it to Activity.
        mContext = getParentFragment().getContext();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.recycler_view_layout, container, false);
        ((ViewGroup)main.findViewById(R.id.rl_adapter_parent)).getLayoutTransition().setAnimateParentHierarchy(false);
        recyclerView = main.findViewById(R.id.recyclerView);
        // The "list" argument is only a fallback; it is replaced below when the parent id resolves
        // to a feed item.
        menus = (ArrayList<Menu>) getArguments().getSerializable("list");
        mazIdIdentifier = getArguments().getString("parentId");
        parent = AppFeedManager.getItem(getArguments().getString("parentId"));
        if (null != parent) {
            menus = AppFeedManager.getMenus(parent.getIdentifier());
        }
        if (null != menus) {
            // Filtering also runs in finishRefresh, so both paths give the adapter the same kinds
            // of rows.
            menus = getFilteredMenuList(menus);
        }
        if (getParentFragment() instanceof BaseFragment)
            sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        if (getParentFragment() instanceof SaveFragment)
            sectionIdentifier = ((SaveFragment) getParentFragment()).sectionIdentifier;
        // The instance is retained when the list is empty or longer than one screen. For example,
        // on a phone in portrait the count is 5, so 7 menus means retained and 4 means not.
        setRetainInstance(AppUtils.isEmpty(menus) || menus.size() > getFillScreenCount());
        if (getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);
        setChooserToolbarFlag();
        // Called when a pull-to-refresh ends. It stops the spinner, resets page state for the
        // parent, reloads and filters its menus, and rebuilds the adapter.
        refreshFeed = new RefreshFeed() {
            @Override
            public void finishRefresh(Menu parent) {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (null != parent && !TextUtils.isEmpty(parent.getIdentifier())) {
                    isLoading = false;
                    currentPage = PAGE_START;
                    // Writes page 1 with last-page false, so the scroll listener starts paging
                    // again from the first page.
                    AppFeedManager.pageNumMap.put(parent.getIdentifier(), new CurrentPageInfo(PAGE_START, false));
                    menus = AppFeedManager.getMenus(parent.getIdentifier());
                    if (null != menus) {
                        menus = getFilteredMenuList(menus);
                    }
                    // Rebuilding is skipped once the fragment is detached, because setAdapter
                    // reads the parent fragment and its activity.
                    if (ImageChooserFragment.this.isAdded())
                        setAdapter();
                }
            }
        };

        return main;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // With menus in hand the list is shown at once; otherwise a known parent triggers a
        // refresh to fetch them.
        if (menus != null && !menus.isEmpty()) {
            setAdapter();
        } else {
            if (parent != null) {
                // Posting lets the spinner be shown after the layout has been attached, then
                // starts the same refresh path a user swipe would.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }

        }
    }

    /**
     * Returns a new list with empty entries and rows whose type is "header", "ad" or "extra"
     * (case-insensitive) left out; an empty input gives an empty list.
     */
    private ArrayList<Menu> getFilteredMenuList(ArrayList<Menu> menus) {
        ArrayList<Menu> list = new ArrayList<Menu>();
        for (Menu menu : menus)
            if (!AppUtils.isEmpty(menu) && !"header".equalsIgnoreCase(menu.getType()) &&
                    !"ad".equalsIgnoreCase(menu.getType()) &&
                    !"extra".equalsIgnoreCase(menu.getType()))
                list.add(menu);
        return list;
    }

    @Override
    public void onResume() {
        // Toolbar flags and adapter updates are applied only when there are menus and the parent
        // fragment is attached to an activity.
        if (getParentFragment() != null && getParentFragment().getActivity() != null &&
                !AppUtils.isEmpty(menus)) {
            setChooserToolbarFlag();
            ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);
            recyclerView.requestLayout();
            notifyAdapter();
            refreshAdapter();
        }
        super.onResume();
        if (parent != null && getParentFragment()!= null && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
        }
        // Back-button handling is skipped for MazId feed items; it uses the raw parent id, not the
        // resolved parent.
        if (!MazIdUtils.isMazIdFeedType(AppFeedManager.getItem(mazIdIdentifier), false) && getParentFragment()!= null && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);
            ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);
        }
        if (null != menus && !menus.isEmpty()) {
            // The feed-opened event is logged only when no metering category info is stored;
            // onDestroy ends the matching time-in-feed event.
            if (isFeedOpen(menus) && TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {
                if (getParentFragment() != null)
                    ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent,sectionIdentifier);
            }
            displayBannerHandling(parent, sectionIdentifier);
            displayCtaHandling(menus, parent, sectionIdentifier, true, false);
        }
        recyclerView.requestLayout();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Runs only once an adapter exists, so a default section is not opened before the list
            // is built.
            DefaultSectionUtils.openDefaultSectionHandling(getContext(), itemNAds, this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getParentFragment() != null && getParentFragment().getActivity() != null)
                ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);
            if (null != menus && !menus.isEmpty()) {
                setChooserToolbarFlag();
            }
            if (getActivity() != null)
                setAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (menus!=null && menus.size()>0) {
            displayCtaHandling(menus, parent, sectionIdentifier, true, false);
        }
        if (parent != null)
            displayBannerHandling(parent, sectionIdentifier);
        reloadFragment();
        if (getParentFragment() != null && getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);
        recyclerView.requestLayout();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setAdapter();
            }
        });

    }

    public void reloadFragment() {
        // Detaching and reattaching the fragment recreates its view. commitNow runs the change at
        // once, and any exception, such as one thrown after state is saved, is only printed.
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        try {
            fm.beginTransaction().detach(this).attach(this).commitNow();
            fm.executePendingTransactions();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void setChooserToolbarFlag() {
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ViewPager2 viewPager =  getActivity().findViewById(R.id.viewpager);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // A list that fits the screen gets enter-always only, so the toolbar does not scroll away,
        // and only while this section is current. A longer list gets scroll plus enter-always.
        if(!AppUtils.isEmpty(menus) && menus.size() <= getFillScreenCount()) {
            if(viewPager.getCurrentItem() == sectionIdentifier) {
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            }
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }
        toolbar.setLayoutParams(params);
        appBarLayout.requestLayout();
    }

    /**
     * Same test as setChooserToolbarFlag: true only for a non-empty list of at most
     * getFillScreenCount() menus.
     */
    public boolean isFillScreen() {
        return (!AppUtils.isEmpty(menus) && menus.size() <= getFillScreenCount());
    }

    /**
     * Builds a new layout manager and adapter on every call. Row sizing depends on screen width,
     * fill count, fixed height and whether the parent is locked.
     */
    private void setAdapter() {
        linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.requestLayout();
        if(!AppUtils.isEmpty(CachingManager.getAppFeed())) {
            recyclerView.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
        }
        adapter = new ImageChooserAdapter(getParentFragment().getContext(), menus, sectionIdentifier,
                this, getScreenWidth(), getFillScreenCount(), getFixedHeight(), PurchaseHelper.instance.isLocked(parent));
        recyclerView.setAdapter(adapter);
        recyclerView.clearOnScrollListeners();
        // Every page lookup is keyed by the parent's identifier, so paging needs a parent.
        if (GenericUtilsKt.isPaginationEnabled() && parent != null) {
            // An existing page entry is kept only when the adapter already holds more than
            // PER_PAGE_SIZE items, meaning more than one page is loaded; otherwise paging restarts
            // at page 1.
            if (AppFeedManager.pageNumMap.containsKey(parent.getIdentifier())) {
                if (adapter != null && adapter.getItemCount() > AppConstants.PER_PAGE_SIZE) {
                    currentPage = Objects.requireNonNull(AppFeedManager.pageNumMap.get(parent.getIdentifier())).getPageNum();
                } else {
                    currentPage = PAGE_START;
                    AppFeedManager.pageNumMap.put(parent.getIdentifier(), new CurrentPageInfo(PAGE_START, false));
                }
            }
            recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
                @Override
                protected void loadMoreItems() {
                    // The page number is raised before fetching, so loadNextPage requests the next
                    // page, for example 2 after the first.
                    isLoading = true;
                    currentPage++;
                    loadNextPage();
                }

                @Override
                public boolean isLastPage() {
                    // With no map entry for the parent, paging is treated as not finished.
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

    private void loadNextPage() {
        // Requests currentPage for the parent. The callback clears isLoading and appends only
        // non-empty results to the existing adapter.
        PaginationUtils.getPageItemFeed(parent, currentPage,false ,new OnUpdatedItems() {
            @Override
            public void pageItems(ArrayList<Menu> menus, boolean isLastpage) {
                isLoading = false;
                if (!AppUtils.isEmpty(menus)) {
                    if (adapter != null) {
                        ((ImageChooserAdapter) adapter).addPageItems(menus);
                    }
                }
            }
        });
    }


    /**
     * Width in pixels from the activity's display metrics, or 360dp converted to pixels when no
     * activity is available.
     */
    private int getScreenWidth() {
        if (getParentFragment() != null && getParentFragment().getActivity() != null)
            return AppUtils.getDisplayMetrics(getParentFragment().getActivity()).widthPixels;
        return Math.round(AppUtils.dipToPixels(getParentFragment().getActivity(), 360));
    }

    /**
     * Portrait means height greater than width; a square screen counts as landscape, and with no
     * activity the answer is portrait.
     */
    private boolean isPortraitMode() {
        if (getParentFragment() != null && getParentFragment().getActivity() != null) {
            DisplayMetrics metrics = AppUtils.getDisplayMetrics(getParentFragment().getActivity());
            return metrics.heightPixels > metrics.widthPixels;
        }
        return true;
    }

    /**
     * Number of rows treated as one screen: a phone gets 5 in portrait and 3 in landscape, and
     * anything else gets 5.
     */
    private int getFillScreenCount() {
        if (!AppUtils.isEmpty(getParentFragment()) && !AppUtils.isEmpty(getParentFragment().getActivity())
                && AppUtils.isSmartPhone(getParentFragment().getActivity()))
            return isPortraitMode() ? 5 : 3;
        return 5;
    }

    /**
     * Row height in dp before converting to pixels: a phone gets 120 in portrait and 100 in
     * landscape, other devices get 190 and 140, and the default is 120.
     */
    private int getFixedHeight() {
        boolean isPortraitMode = isPortraitMode();
        int height = 120;
        if (!AppUtils.isEmpty(getParentFragment()) && !AppUtils.isEmpty(getParentFragment().getActivity())) {
            if (AppUtils.isSmartPhone(getParentFragment().getActivity())) {
                height = isPortraitMode ? 120 : 100;
            } else {
                height = isPortraitMode ? 190 : 140;
            }
        }
        return Math.round(AppUtils.dipToPixels(getParentFragment().getActivity(), height));
    }

    /**
     * Unlike setAdapter, this reuses an existing adapter and creates one only when none exists.
     */
    private void refreshAdapter() {
        if (adapter == null)
            adapter = new ImageChooserAdapter(getParentFragment().getContext(), menus, sectionIdentifier,
                    this, getScreenWidth(), getFillScreenCount(), getFixedHeight(), PurchaseHelper.instance.isLocked(parent));
        recyclerView.setAdapter(adapter);
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns off nested scrolling, so scrolling the list no longer moves the coordinated app bar.
     */
    public void fixedRecyclerView() {
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
    }

    /**
     * Installs a fresh AppBarLayout.Behavior whose drag callback lets the user drag the app bar
     * only when isNotFixed is true.
     */
    public void fixedCoordinatorLayout(boolean isNotFixed) {
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.requestLayout();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull final AppBarLayout appBarLayout) {
                return isNotFixed;
            }
        });
    }

    /**
     * Pins the toolbar with enter-always alone, but only while this section is the ViewPager2's
     * current page.
     */
    public void fixToolbar() {
        ViewPager2 viewPager =  getActivity().findViewById(R.id.viewpager);
        if (viewPager.getCurrentItem() == sectionIdentifier) {
            AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbar.setLayoutParams(params);
            appBarLayout.requestLayout();
        }
    }

    @Override
    public void onRefresh() {
        if (parent != null) {
            PullToRefreshFeed pullToRefreshFeed = new PullToRefreshFeed(refreshFeed);
            pullToRefreshFeed.startPullToRefresh(parent);
        } else if (menus != null && !menus.isEmpty()) {
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            PullToRefreshFeed pullToRefreshFeed = new PullToRefreshFeed(refreshFeed);
            pullToRefreshFeed.startPullToRefresh(parent);
        }
    }

    @Override
    public void onDeepLinkTypeForOther(String deepLinkMenuId, int itemPosition) {
        if ((itemPosition > -1) && adapter!=null && null != menus && menus.size() > 0) {
            ThemeClickUtils.finalEndCaseHandling((Activity) mContext, menus.get(itemPosition),
                    menus, itemNAds, false, true, false,
                    false, mazIdIdentifier, sectionIdentifier, getParentFragment(), false);

        }
    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String contenturl, String title) {
        if (getActivity() != null && !TextUtils.isEmpty(contenturl)) {
            MainActivity activity = (MainActivity) getActivity();
            activity.callInternalWebActivity(contenturl, (MainActivity) getActivity(), title);
        }
    }

    @Override
    public void onDestroy() {
        if (isFeedOpen(menus)) {
            GoogleAnalyaticHandler.endTimeInFeedEvent();
        }
        super.onDestroy();
    }

    /**
     * Forwards the row click with this fragment's menus, parent id and section index; isNotFixed
     * is passed through unchanged.
     */
    public void onRowClickedEvent(Menu menu, int itemPosition, boolean isNotFixed) {
        ThemeClickUtils.onRowClickedEvent((Activity) mContext, menu, itemPosition,
                menus, itemNAds, false, true, false, mazIdIdentifier,
                sectionIdentifier, getParentFragment(), false, isNotFixed, false);
    }

    @Override
    public RefreshModel getDisplayedItems() {
        if (parent != null)
            return new RefreshModel(null, AppFeedManager.getMenus(parent.getIdentifier()), parent, refreshFeed);
        else
            return null;
    }

    @Override
    public void openDefaultSection(Menu menu, int position) {
        onRowClickedEvent(menu, position, false);
    }
}
