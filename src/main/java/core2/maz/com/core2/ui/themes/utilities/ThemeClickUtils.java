/*
 * onRowClickedEvent drops null items and logs a "row_click" event for the section. It then hands
 * over to finalEndCaseHandling, which acts on the item's type. Header and ad items do nothing. A
 * live channel with menus opens its guide, a "menu" replaces the page's content with the children,
 * and a "link" opens its content URL. Anything else is treated as playable and either goes
 * straight to MainActivity's player or to InterstitialActivity, started for a result.
 */
package core2.maz.com.core2.ui.themes.utilities;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.epg.EPGViewUtils;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;

import java.util.ArrayList;

/**
 * Opens a tapped item: a section opens its children as a nested list of the page, a link its
 * address, a live channel its guide, and a video its details screen (or plays at once when its
 * section turns that screen off).
 */
public final class ThemeClickUtils {
    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private ThemeClickUtils() {
    }

    public static void onRowClickedEvent(Activity activity, Menu menu, int position, ArrayList<Menu> menus, ArrayList<ItemNAd> items,
                                         boolean isComingFromSave, boolean isImageChooser, boolean isComingFromSearch, String mazIdIdentifier,
                                         int sectionIdentifier, Fragment parentFragment, boolean isSingleMenuItem, boolean hasParent, boolean isComingFromNow) {
        // A null item returns before logging, so no analytics event is recorded.
        if (menu == null) return;
        GoogleAnalyaticHandler.logEvent("row_click", menu, sectionIdentifier);
        finalEndCaseHandling(activity, menu, menus, items, isComingFromSave, isImageChooser, isComingFromSearch, isComingFromNow,
                mazIdIdentifier, sectionIdentifier, parentFragment, isSingleMenuItem);
    }

    public static void finalEndCaseHandling(Activity activity, Menu menu, ArrayList<Menu> menus, ArrayList<ItemNAd> items,
                                            boolean isComingFromSave, boolean isImageChooser, boolean isComingFromSearch, boolean isComingFromNow,
                                            String mazIdIdentifier, int sectionIdentifier, Fragment parentFragment, boolean isSingleMenuItem) {
        String type = menu.getType();
        // Header and ad rows are still logged by onRowClickedEvent, but nothing opens.
        if ("header".equalsIgnoreCase(type) || "ad".equalsIgnoreCase(type)) return;
        // This check runs before the type checks, so such a channel never reaches them. It needs a
        // MainActivity and a parent fragment; otherwise the channel falls through to the type
        // branches.
        if (GenericUtilsKt.isLiveChannelHasMenus(menu) && activity instanceof MainActivity && parentFragment != null) {
            // The parent's first child fragment is taken as the section. With no children, nothing
            // happens.
            Fragment section = parentFragment.getChildFragmentManager().getFragments().isEmpty() ? null
                    : parentFragment.getChildFragmentManager().getFragments().get(0);
            if (section != null) new EPGViewUtils(menu, section).onChannelClick(menu, (MainActivity) activity);
        } else if ("menu".equalsIgnoreCase(type)) {
            // Under a parent that is not a BaseFragment, a section tap does nothing.
            if (parentFragment instanceof BaseFragment) {
                BaseFragment page = (BaseFragment) parentFragment;
                page.replaceFragment(menu.getTitle(), sectionIdentifier, AppFeedManager.getMenus(menu.getIdentifier()), type,
                        mazIdIdentifier, sectionIdentifier, menu, activity instanceof MainActivity ? (MainActivity) activity : null,
                        menu.getIdentifier(), null);
            }
        } else if ("link".equalsIgnoreCase(type)) {
            AppUtils.openIntentForURL(activity, menu.getContentUrl());
        } else {
            // The parent comes from the item, or is looked up by its identifier. It may still be
            // null, in which case a null showInterstitial is passed on.
            Menu parent = menu.getParent() != null ? menu.getParent() : AppFeedManager.getParent(menu.getIdentifier());
            // Only inside MainActivity can the details screen be skipped. The return keeps the
            // interstitial from also opening.
            if (activity instanceof MainActivity && GenericUtilsKt.isHideInterstitialBeforeVideoPlay(menu, parent == null ? null : parent.showInterstitial)) {
                ((MainActivity) activity).checkParentalLockAndPlayVideo(null, 0, GenericUtilsKt.createMapData(menu, 0, isComingFromSave,
                        false, mazIdIdentifier == null ? "" : mazIdIdentifier, sectionIdentifier, false, isComingFromSearch, isComingFromNow, isSingleMenuItem));
                return;
            }
            Intent intent = new Intent(activity, InterstitialActivity.class);
            intent.putExtra("menu", menu);
            // A null items list becomes an empty list, so the extra is always present.
            intent.putExtra("menus", items == null ? new ArrayList<ItemNAd>() : items);
            // A menu missing from items gives indexOf -1, which is clamped to position 0.
            intent.putExtra("position", Math.max(0, items == null ? 0 : items.indexOf(menu)));
            intent.putExtra("event_type", "row_click");
            // The result comes back to the activity's onActivityResult under request code 95.
            activity.startActivityForResult(intent, 95);
        }
    }
}
