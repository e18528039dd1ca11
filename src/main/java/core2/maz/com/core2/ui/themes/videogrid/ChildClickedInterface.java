package core2.maz.com.core2.ui.themes.videogrid;

import core2.maz.com.core2.data.model.Menu;

/** A section list with nested rows: told of taps, saves and links from inside a row. */
public interface ChildClickedInterface {
    void childPosition(Menu parent, int position);

    void onClickMenuItem(int parentPosition, String identifier, boolean isNestedItem);

    void onSaveMenuItemClick(int parentPosition, String identifier, boolean isDelete);

    void onDeepLinkForHPub(String deepLinkUrl);
}
