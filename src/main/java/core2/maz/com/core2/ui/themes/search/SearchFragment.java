package core2.maz.com.core2.ui.themes.search;

import androidx.fragment.app.Fragment;

/** The search results page; lists opened from it count as search. */
public class SearchFragment extends Fragment {
}
