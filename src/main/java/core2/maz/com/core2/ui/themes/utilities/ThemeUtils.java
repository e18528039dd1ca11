package core2.maz.com.core2.ui.themes.utilities;

import android.view.View;

import androidx.fragment.app.Fragment;

import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

/** Sizes and patterns of the section layouts. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** Called when a section refreshes; no count is kept, as nothing reads one. */
    public static void setBigCardsCount(int sectionIdentifier, int count) {
    }

    /** The bigcards pattern: every third row, from the first, is a big card (1); the others are small (0). */
    public static ArrayList<Integer> getLayoutPattern(ArrayList<ItemNAd> itemNAds) {
        ArrayList<Integer> pattern = new ArrayList<>();
        for (int i = 0; itemNAds != null && i < itemNAds.size(); i++) pattern.add(i % 3 == 0 ? 1 : 0);
        return pattern;
    }

    public static int getBigCardsWidth(Fragment fragment) {
        return fragment.getResources().getDisplayMetrics().widthPixels;
    }

    /** Two columns on a phone, three on a larger screen. */
    public static int getSimpleGridSpanCount(Fragment fragment) {
        return fragment.getActivity() != null && AppUtils.isSmartPhone(fragment.getActivity()) ? 2 : 3;
    }

    public static int getRegularViewWidth(Fragment fragment, int screenWidth) {
        return screenWidth / getSimpleGridSpanCount(fragment);
    }

    /** The thumbnail height for the width, by the first item's orientation. */
    public static int getRegularViewHeight(ArrayList<Menu> menus, int width) {
        int code = AppUtils.isEmpty(menus) ? 2 : menus.get(0).getThumbnailOrientationCode(menus.get(0).getParent());
        return code == 1 ? width * 3 / 2 : code == 3 ? width : width * 9 / 16;
    }

    /** Offline, content items (which need the network) are dimmed; sections stay as they are. */
    public static void checkForOffline(String identifier, String type, View parent, View itemView, View view3, View view4, View view5, View view6) {
        float alpha = !AppUtils.isInternetAvailableOnDevice() && !"menu".equalsIgnoreCase(type) ? 0.4f : 1f;
        for (View view : new View[]{parent, itemView, view3, view4, view5, view6}) {
            if (view != null) view.setAlpha(alpha);
        }
    }
}
