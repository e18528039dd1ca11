package core2.maz.com.core2.utills;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import core2.maz.com.core2.Core2Application;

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
}
