package core2.maz.com.core2.features.feedrefresh;

import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

/** What a section screen shows: its rows, its children, the section, and its refresh callback. */
public class RefreshModel {
    public final ArrayList<ItemNAd> itemNAds;
    public final ArrayList<Menu> menus;
    public final Menu parent;
    public final RefreshFeed refreshFeed;

    public RefreshModel(ArrayList<ItemNAd> itemNAds, ArrayList<Menu> menus, Menu parent, RefreshFeed refreshFeed) {
        this.itemNAds = itemNAds;
        this.menus = menus;
        this.parent = parent;
        this.refreshFeed = refreshFeed;
    }
}
