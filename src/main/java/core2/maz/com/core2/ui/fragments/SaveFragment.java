package core2.maz.com.core2.ui.fragments;

import androidx.fragment.app.Fragment;

/** The saved-items page: a section list hosted outside the main sections, under its own index. */
public class SaveFragment extends Fragment {
    public int sectionIdentifier;
}
