package core2.maz.com.core2.utills;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import java.util.Collection;
import java.util.Map;

import core2.maz.com.core2.Core2Application;
import core2.maz.com.core2.R;

/** App-wide helpers that the screens and adapters share. */
public final class AppUtils {
    private AppUtils() {
    }

    public static boolean isInternetAvailableOnDevice() {
        ConnectivityManager manager = (ConnectivityManager) Core2Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(String message) {
        Toast.makeText(Core2Application.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Null, an empty text, an empty collection or an empty map. */
    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) return ((CharSequence) value).length() == 0;
        if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
        if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
        return value == null;
    }

    /** Gives the toolbar and the status bar the app's toolbar colour. */
    public static void setToolBarAndStatusBarColor(View toolbar, Activity activity) {
        int color = activity.getResources().getColor(R.color.toolbar_color, activity.getTheme());
        if (toolbar != null) toolbar.setBackgroundColor(color);
        activity.getWindow().setStatusBarColor(color);
    }
}
