/*
 * Wraps the inflated video header layout and its one text view, which is looked up by id when the
 * view is bound.
 */
package core2.maz.com.core2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core2.maz.com.core2.R;

/** View binding of layout/custom_header_video.xml. */
public final class CustomHeaderVideoBinding {
    private final View rootView;
    public final TextView tvHeader;

    private CustomHeaderVideoBinding(View rootView, TextView tvHeader) {
        this.rootView = rootView;
        this.tvHeader = tvHeader;
    }

    public View getRoot() {
        return rootView;
    }

    public static CustomHeaderVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the inflater returns parent itself, so rootView becomes parent
        // and tvHeader is searched for inside it.
        return bind(inflater.inflate(R.layout.custom_header_video, parent, attachToParent));
    }

    public static CustomHeaderVideoBinding bind(View rootView) {
        // There is no check here: tvHeader is null when the root holds no view with that id.
        return new CustomHeaderVideoBinding(rootView, rootView.findViewById(R.id.tvHeader));
    }
}
