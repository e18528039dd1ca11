package core2.maz.com.core2.ui.pagination;

import com.google.gson.Gson;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.CurrentPageInfo;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.utills.GenericUtilsKt;

import java.util.ArrayList;

/** Fetches a section's pages from the app's server. */
public final class PaginationUtils {
    /** A section page as the server answers it. */
    public static class SectionPage {
        public ArrayList<Menu> menus;
        public boolean lastPage;
    }

    private PaginationUtils() {
    }

    /** The server path of a section's page (the whole list when paging is off). */
    public static String sectionPath(Menu parent, int page) {
        String path = "/app/sections/" + parent.getIdentifier();
        return GenericUtilsKt.isPaginationEnabled() ? path + "?page=" + page + "&per_page=" + AppConstants.PER_PAGE_SIZE : path;
    }

    public static SectionPage parse(String json) {
        try {
            return json == null ? null : new Gson().fromJson(json, SectionPage.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Fetches page pageNum of the section, appends it to the section's cached children, records
     * the page and the last-page flag in pageNumMap, and hands the items on. A failed fetch hands
     * on null and leaves the state as it was.
     */
    public static void getPageItemFeed(Menu parent, int pageNum, boolean isComingFromBannerAds, OnUpdatedItems onUpdatedItems) {
        if (parent == null) return;
        AppFeedManager.get(sectionPath(parent, pageNum), json -> {
            SectionPage page = parse(json);
            if (page == null) {
                onUpdatedItems.pageItems(null, false);
                return;
            }
            ArrayList<Menu> menus = page.menus == null ? new ArrayList<>() : page.menus;
            AppFeedManager.putMenus(parent, menus, true);
            AppFeedManager.pageNumMap.put(parent.getIdentifier(), new CurrentPageInfo(pageNum, page.lastPage));
            onUpdatedItems.pageItems(menus, page.lastPage);
        });
    }
}
