package core2.maz.com.core2.ui.fragments;

import androidx.fragment.app.Fragment;

import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.feedrefresh.RefreshModel;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

/** Base of the section lists: the host's call to action and banner for the section shown. */
public class ParentBaseFragment extends Fragment {
    public void displayCtaHandling(ArrayList<Menu> menus, Menu parent, int sectionIdentifier, boolean isFromSection, boolean bannerEnabled) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).handleCta(parent, sectionIdentifier, isFromSection, bannerEnabled);
        }
    }

    /** There is no ad service: the host shows no banner. */
    public void displayBannerHandling(Menu parent, int sectionIdentifier) {
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).hideBanner(sectionIdentifier);
    }

    /** A list with items counts as an open feed for the time-in-feed analytics. */
    public boolean isFeedOpen(ArrayList<Menu> menus) {
        return !AppUtils.isEmpty(menus);
    }

    public RefreshModel getDisplayedItems() {
        return null;
    }
}
