package core2.maz.com.core2.ui.pagination;

import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

/** Gets a fetched page's items (null when the fetch failed) and whether it was the last page. */
public interface OnUpdatedItems {
    void pageItems(ArrayList<Menu> menus, boolean isLastPage);
}
