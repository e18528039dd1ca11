// Written as view binding generates it from res/layout/activity_language.xml.
package core2.maz.com.core2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import core2.maz.com.core2.R;

/**
 * Holds the views of the language screen, each found once by id so callers reach them as fields;
 * the layout root must be a LinearLayout.
 */
public final class ActivityLanguageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvLanguages;

  @NonNull
  public final View tabBarShadowView;

  @NonNull
  public final Toolbar toolbarContainer;

  @NonNull
  public final TextView toolbarTitle;

  private ActivityLanguageBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvLanguages,
      @NonNull View tabBarShadowView, @NonNull Toolbar toolbarContainer,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.rvLanguages = rvLanguages;
    this.tabBarShadowView = tabBarShadowView;
    this.toolbarContainer = toolbarContainer;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root itself afterwards, so bind receives the
    // inflated layout rather than the parent; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves the id of the first missing
    // view for the error message; the order of the lookups decides which id is reported when
    // several are missing.
    missingId: {
      id = R.id.rvLanguages;
      RecyclerView rvLanguages = rootView.findViewById(id);
      if (rvLanguages == null) {
        break missingId;
      }

      id = R.id.tabBarShadowView;
      View tabBarShadowView = rootView.findViewById(id);
      if (tabBarShadowView == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      Toolbar toolbarContainer = rootView.findViewById(id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a LinearLayout.
      return new ActivityLanguageBinding((LinearLayout) rootView, rvLanguages, tabBarShadowView,
          toolbarContainer, toolbarTitle);
    }
    // getResourceName gives the full resource name, in the form package:id/entry, so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
