package core2.maz.com.core2.data.model;

import java.util.ArrayList;

/** One mosaic row: the items it holds (one wide, or two side by side). */
public class MosaicArticleModel {
    public final ArrayList<Menu> items = new ArrayList<>();
}
