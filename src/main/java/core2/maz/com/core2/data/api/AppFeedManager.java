package core2.maz.com.core2.data.api;

import com.google.gson.Gson;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.api.responsemodel.CurrentPageInfo;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

/**
 * The app feed in memory: every entry by identifier, each section's children, each entry's parent,
 * and the paging state per section. It also loads the feed and section pages from the app's server.
 */
public final class AppFeedManager {
    /** Per section identifier: the last page loaded and whether it was the last. */
    public static final HashMap<String, CurrentPageInfo> pageNumMap = new HashMap<>();
    /** Download progress per download id (percent). */
    public static HashMap<String, Integer> progressMap = new HashMap<>();
    /** Download state per cid: 1002 downloading, 1003 paused, 1004 completed. */
    public static HashMap<String, Integer> downloadStateMap = new HashMap<>();
    /** The download address per cid, once the server gave it. */
    public static HashMap<String, String> downloadURLMap = new HashMap<>();

    private static final HashMap<String, Menu> items = new HashMap<>();
    private static final HashMap<String, ArrayList<Menu>> children = new HashMap<>();
    private static final ArrayList<Menu> topMenus = new ArrayList<>();

    /** Answers on the main thread; a null result means the request failed. */
    public interface Callback<T> {
        void onResult(T result);
    }

    private AppFeedManager() {
    }

    /** Takes a parsed feed: indexes its entries, links parents, and hands it to CachingManager. */
    public static synchronized void setFeed(Feed feed) {
        items.clear();
        children.clear();
        topMenus.clear();
        pageNumMap.clear();
        CachingManager.setAppFeed(feed);
        if (feed != null && feed.menus != null) {
            topMenus.addAll(feed.menus);
            index(null, feed.menus);
        }
    }

    private static void index(Menu parent, List<Menu> list) {
        for (Menu menu : list) {
            if (menu == null) continue;
            menu.parent = parent;
            if (menu.identifier != null) items.put(menu.identifier, menu);
            if (menu.menus != null) {
                if (menu.identifier != null) children.put(menu.identifier, new ArrayList<>(menu.menus));
                index(menu, menu.menus);
            }
        }
    }

    public static ArrayList<Menu> getTopMenus() {
        return new ArrayList<>(topMenus);
    }

    public static Menu getItem(String identifier) {
        return identifier == null ? null : items.get(identifier);
    }

    /** A copy of the section's cached children, or null when the section has none cached. */
    public static synchronized ArrayList<Menu> getMenus(String identifier) {
        ArrayList<Menu> list = identifier == null ? null : children.get(identifier);
        return list == null ? null : new ArrayList<>(list);
    }

    public static Menu getParent(String identifier) {
        Menu menu = getItem(identifier);
        return menu == null ? null : menu.parent;
    }

    /** Replaces the section's children (a refresh), or appends them (a further page). */
    public static synchronized void putMenus(Menu parent, List<Menu> list, boolean append) {
        ArrayList<Menu> cached = children.get(parent.identifier);
        if (cached == null || !append) {
            cached = new ArrayList<>();
            children.put(parent.identifier, cached);
        }
        cached.addAll(list);
        parent.menus = new ArrayList<>(cached);
        index(parent, list);
    }

    /** Loads the feed (its sections' first pages when paging is on) and takes it. */
    public static void loadAppFeed(Callback<Feed> callback) {
        get("/app/feed?per_page=" + AppConstants.PER_PAGE_SIZE, json -> {
            Feed feed = null;
            try {
                feed = json == null ? null : new Gson().fromJson(json, Feed.class);
            } catch (RuntimeException e) {
                feed = null;
            }
            if (feed != null && feed.menus != null) setFeed(feed);
            callback.onResult(feed != null && feed.menus != null ? feed : null);
        });
    }

    /** Fetches a path of the app's server off the main thread and answers with its body, or null. */
    public static void get(String path, Callback<String> callback) {
        ApiManager.INSTANCE.call(path, null, (status, body) -> {
            callback.onResult(status == HttpURLConnection.HTTP_OK ? body : null);
            return Unit.INSTANCE;
        });
    }
}
