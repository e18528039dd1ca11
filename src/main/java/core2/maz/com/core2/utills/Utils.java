package core2.maz.com.core2.utills;

import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

/** List helpers of the section screens. */
public final class Utils {
    private Utils() {
    }

    /** The rows an adapter shows for a section's children: each child, linked to the section. */
    public static ArrayList<ItemNAd> prepareListForAdapter(ArrayList<Menu> menus, Menu parent) {
        ArrayList<ItemNAd> rows = new ArrayList<>();
        if (menus == null) return rows;
        for (Menu menu : menus) {
            if (menu == null) continue;
            if (parent != null && menu.parent == null) menu.parent = parent;
            rows.add(menu);
        }
        return rows;
    }
}
