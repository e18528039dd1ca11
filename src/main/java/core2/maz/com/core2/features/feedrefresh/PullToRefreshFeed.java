package core2.maz.com.core2.features.feedrefresh;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.pagination.PaginationUtils;

import java.util.ArrayList;

/**
 * Fetches a section again from the app's server (its first page when paging is on), puts the
 * children in AppFeedManager, and tells the screen.
 */
public class PullToRefreshFeed {
    private final RefreshFeed refreshFeed;

    public PullToRefreshFeed(RefreshFeed refreshFeed) {
        this.refreshFeed = refreshFeed;
    }

    public void startPullToRefresh(Menu parent) {
        if (parent == null) {
            if (refreshFeed != null) refreshFeed.finishRefresh(null);
            return;
        }
        AppFeedManager.get(PaginationUtils.sectionPath(parent, 1), json -> {
            PaginationUtils.SectionPage page = PaginationUtils.parse(json);
            if (page != null) AppFeedManager.putMenus(parent, page.menus == null ? new ArrayList<>() : page.menus, false);
            if (refreshFeed != null) refreshFeed.finishRefresh(page == null ? null : parent);
        });
    }
}
