package core2.maz.com.core2.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.themes.chooser.ImageChooserFragment;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.ui.themes.downloads.DownloadsFragment;

import java.util.ArrayList;

/**
 * One page of the main screen: holds the section's fragment (ImageChooserFragment for the
 * image-chooser layout, RecyclerFragment for every other), and the nested sections opened in it.
 */
public class BaseFragment extends Fragment {
    /** The section's index among the top-level sections (its page). */
    public int sectionIdentifier;
    private String parentId;

    public static BaseFragment newInstance(int sectionIdentifier, String parentId) {
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        args.putInt("sectionIdentifier", sectionIdentifier);
        args.putString("parentId", parentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionIdentifier = getArguments().getInt("sectionIdentifier");
            parentId = getArguments().getString("parentId");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.sectionContainer);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.sectionContainer) == null) {
            Fragment section = createSectionFragment(AppFeedManager.getItem(parentId), null, null);
            getChildFragmentManager().beginTransaction().add(R.id.sectionContainer, section).commitNow();
        }
    }

    /** The fragment that lists a section's children in its layout. */
    public static Fragment createSectionFragment(Menu parent, ArrayList<Menu> menus, Bundle extras) {
        Fragment fragment = parent != null && "imageChooser".equalsIgnoreCase(parent.getLayout())
                ? new ImageChooserFragment() : new RecyclerFragment();
        Bundle args = extras == null ? new Bundle() : extras;
        args.putString("parentId", parent == null ? null : parent.getIdentifier());
        args.putSerializable("list", menus);
        // A season lists its episodes in the series layout (with its index among the seasons); a series
        // lists its seasons in its own layout, or its episodes in the series layout.
        Menu series = parent == null ? null : AppFeedManager.getParent(parent.getIdentifier());
        if (series != null && "series".equalsIgnoreCase(series.getCatalog())) {
            args.putBoolean("isParentSeriesType", true);
            args.putInt("season_position", series.menus.indexOf(parent));
        } else if (parent != null && "series".equalsIgnoreCase(parent.getCatalog()) && !hasSeasons(parent)) {
            args.putBoolean("isParentSeriesType", true);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private static boolean hasSeasons(Menu series) {
        ArrayList<Menu> children = AppFeedManager.getMenus(series.getIdentifier());
        return children != null && !children.isEmpty() && "menu".equalsIgnoreCase(children.get(0).getType());
    }

    /**
     * Opens a section's children as a nested list inside this page, with the title in the toolbar;
     * back returns to the list it was opened from.
     */
    public void replaceFragment(String title, int sectionIdentifier, ArrayList<Menu> menus, String type, String mazIdIdentifier,
                                int position, Menu parent, MainActivity activity, String parentId, Bundle extras) {
        Fragment fragment = DownloadsFragment.forSection(type, parent);
        if (fragment == null) fragment = createSectionFragment(parent, menus, extras);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.sectionContainer, fragment)
                .addToBackStack(title == null ? "" : title)
                .commit();
        getChildFragmentManager().executePendingTransactions();
        if (activity != null) {
            activity.toolbar.setTitle(title);
            activity.handleBackButton(this.sectionIdentifier, menus);
        }
    }

    /** Closes the nested list on top, if any. */
    public boolean popNested() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() == 0) return false;
        manager.popBackStackImmediate();
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.handleBackButton(sectionIdentifier, null);
            showNestedTitle();
        }
        return true;
    }

    /** Puts the nested list's title in the toolbar; false when no nested list is open. */
    public boolean showNestedTitle() {
        FragmentManager manager = getChildFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count == 0 || !(getActivity() instanceof MainActivity)) return false;
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar.setTitle(manager.getBackStackEntryAt(count - 1).getName());
        if (activity.getSupportActionBar() != null) activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
}
