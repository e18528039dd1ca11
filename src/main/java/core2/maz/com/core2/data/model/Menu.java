package core2.maz.com.core2.data.model;

import java.util.ArrayList;

/**
 * A feed entry as the sections show it: a section ("menu", listing its children in its layout),
 * or a content item inside one. AppFeedManager links each entry to its parent after parsing.
 */
public class Menu extends Item {
    /** The section layout: cards, bigcards, fullTile, videoGrid, hero, coverList, list, ... */
    public String layout;
    /** Children as the feed carries them; AppFeedManager.getMenus gives the cached list. */
    public ArrayList<Menu> menus;
    /** "portrait", "landscape" or "square"; an item without one follows its parent. */
    public String thumbOrientation;
    public String feedTitle;
    public boolean hideTitle;
    public boolean dynamicList;
    /** MazId feed: its children follow the signed-in user (MazIdUtils). */
    public boolean mazIdFeed;
    public boolean isNotAvailableInYourRegion;
    public boolean showInterstitial = true;
    public boolean isSectionAutoStream;
    public String itemId;
    public MenuAccess menuAccess;
    public transient Menu parent;

    public String getLayout() {
        return layout;
    }

    public String getThumbOrientation() {
        return thumbOrientation;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }

    public boolean isDynamicList() {
        return dynamicList;
    }

    public boolean isNotAvailableInYourRegion() {
        return isNotAvailableInYourRegion;
    }

    public MenuAccess getMenuAccess() {
        return menuAccess;
    }

    public Menu getParent() {
        return parent;
    }

    /** 1 portrait, 2 landscape, 3 square: the item's own orientation, else its parent's. */
    public int getThumbnailOrientationCode(Menu parentMenu) {
        String orientation = thumbOrientation;
        if (orientation == null && parentMenu != null) orientation = parentMenu.thumbOrientation;
        if ("portrait".equalsIgnoreCase(orientation)) return 1;
        if ("square".equalsIgnoreCase(orientation)) return 3;
        return 2;
    }

    /** What a locked entry needs: an in-app purchase and up to two subscriptions. */
    public static class MenuAccess implements java.io.Serializable {
        public String iap;
        public String iapTitle;
        public String subscriptionOne;
        public String subscriptionOneTitle;
        public String subscriptionTwo;
        public String subscriptionTwoTitle;
        public Object menuAccessBundleModel;
    }
}
