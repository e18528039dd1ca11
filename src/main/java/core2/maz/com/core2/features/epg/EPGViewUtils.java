/*
 * Opens a live channel's programmes as a nested list inside the section page that hosts the guide
 * fragment.
 */
package core2.maz.com.core2.features.epg;

import androidx.fragment.app.Fragment;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;

/** A live channel's programme guide: its programmes open as a nested list of the section. */
public class EPGViewUtils {
    private final Fragment fragment;

    /**
     * The channel argument is not kept; only the fragment is stored.
     */
    public EPGViewUtils(Menu channel, Fragment fragment) {
        this.fragment = fragment;
    }

    public void onChannelClick(Menu menu, MainActivity activity) {
        // Works only when the guide's parent fragment is a BaseFragment; otherwise the click does
        // nothing.
        Fragment host = fragment.getParentFragment();
        if (host instanceof BaseFragment) {
            BaseFragment page = (BaseFragment) host;
            // Passes the channel's cached children from AppFeedManager, the string "epg", position
            // 0, and the channel's identifier twice.
            page.replaceFragment(menu.getTitle(), page.sectionIdentifier, AppFeedManager.getMenus(menu.getIdentifier()), "epg",
                    menu.getIdentifier(), 0, menu, activity, menu.getIdentifier(), null);
        }
    }
}
