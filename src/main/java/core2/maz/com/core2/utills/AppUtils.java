/*
 * Static helpers shared by the screens: a network check, toasts, status-bar colouring, an
 * emptiness test, opening addresses in a browser, screen measures, menu classification, mosaic row
 * grouping, identifier lookups and duration formatting. They keep no state of their own. Helpers
 * that take no Context use Core2Application's context, so they need the application to be running.
 * isEmpty also backs UiUtil's title checks and getContentType's empty case.
 */
package core2.maz.com.core2.utills;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.Collection;
import java.util.Map;

import core2.maz.com.core2.Core2Application;
import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MosaicArticleModel;

import java.util.ArrayList;
import java.util.List;

/** App-wide helpers that the screens and adapters share. */
public final class AppUtils {
    private AppUtils() {
    }

    public static boolean isInternetAvailableOnDevice() {
        ConnectivityManager manager = (ConnectivityManager) Core2Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives a null info, so the method reports no internet
        // instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // An active network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static void showToast(String message) {
        // The application context lets a toast be shown without any activity, as openIntentForURL
        // does on failure.
        Toast.makeText(Core2Application.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Gives the toolbar and the status bar the app's toolbar colour. */
    public static void setToolBarAndStatusBarColor(View toolbar, Activity activity) {
        int color = activity.getResources().getColor(R.color.toolbar_color, activity.getTheme());
        // A null toolbar is skipped, but the status bar is still coloured.
        if (toolbar != null) toolbar.setBackgroundColor(color);
        activity.getWindow().setStatusBarColor(color);
    }

    /** Gives the status bar the app's toolbar colour. */
    public static void setStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.toolbar_color, activity.getTheme()));
    }

    /** Null, or an empty text, collection or map. */
    public static boolean isEmpty(Object value) {
        if (value == null) return true;
        // Only length counts, so a text of spaces is not empty.
        if (value instanceof CharSequence) return ((CharSequence) value).length() == 0;
        if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
        if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
        // Any other type, including an empty array or a zero number, is not empty.
        return false;
    }

    /** Opens an address in the browser; a path is taken on the app's server. */
    public static void openIntentForURL(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        // A relative path such as "/video/1" gets AppConfig.serverUrl in front of it. Any address
        // not starting with "/" is parsed as it is.
        String address = url.startsWith("/") ? AppConfig.serverUrl + url : url;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the address, it is shown as a toast instead of crashing.
            showToast(address);
        }
    }

    public static float dipToPixels(Context context, float dip) {
        // A null context falls back to the application context. The result is not rounded: 16dip
        // at density 2.0 gives 32.0.
        Context from = context == null ? Core2Application.getContext() : context;
        return dip * from.getResources().getDisplayMetrics().density;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }

    public static int getHeightOfDevice(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /** A phone: its shorter side is under 600dp. */
    public static boolean isSmartPhone(Context context) {
        // smallestScreenWidthDp does not change on rotation, so a tablet reports the same in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /** 1 when every item is content (no nested menu), 2 when some open further lists, 0 for none. */
    public static int getContentType(List<Menu> menus) {
        if (isEmpty(menus)) return 0;
        for (Menu menu : menus) {
            // The first item whose type is "menu", in any letter case, decides 2. A null type
            // never matches.
            if ("menu".equalsIgnoreCase(menu.getType())) return 2;
        }
        return 1;
    }

    /** Mosaic rows: one wide item, then two side by side, and so on. */
    public static ArrayList<MosaicArticleModel> prepareModel(ArrayList<ItemNAd> itemNAds) {
        ArrayList<MosaicArticleModel> rows = new ArrayList<>();
        if (itemNAds == null) return rows;
        MosaicArticleModel row = null;
        for (ItemNAd item : itemNAds) {
            // Non-Menu entries are skipped and do not shift the grouping.
            if (!(item instanceof Menu)) continue;
            // A row's capacity follows the row count. An odd count means the current row is at an
            // even index and takes one item; an even count means it takes two. Trace for A, B, C,
            // D: A opens row 0; B finds row 0 full and opens row 1; C joins row 1; D finds it full
            // and opens row 2. That gives [A], [B, C], [D]. The last row may be left partial.
            if (row == null || row.items.size() == (rows.size() % 2 == 1 ? 1 : 2)) {
                row = new MosaicArticleModel();
                rows.add(row);
            }
            row.items.add((Menu) item);
        }
        return rows;
    }

    public static int getPositionByIdentifierForItemNAd(List<ItemNAd> items, String identifier) {
        for (int i = 0; items != null && i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null identifier matches the first
            // Menu whose identifier is null. With duplicates, the first index wins.
            if (items.get(i) instanceof Menu && TextUtils.equals(((Menu) items.get(i)).getIdentifier(), identifier)) return i;
        }
        return -1;
    }

    public static int getPositionByIdentifierForMenus(List<Menu> menus, String identifier) {
        // As above, the first match wins, and a null identifier matches a null one. A null list
        // gives -1.
        for (int i = 0; menus != null && i < menus.size(); i++) {
            if (TextUtils.equals(menus.get(i).getIdentifier(), identifier)) return i;
        }
        return -1;
    }

    /** A duration in seconds as h:mm:ss, or m:ss under an hour; empty when there is none. */
    public static String formatDuration(Long seconds, Context context) {
        // Null, zero and negative durations all give an empty text.
        if (seconds == null || seconds <= 0) return "";
        // For 3725 seconds, h=1, m=2, s=5, giving "1:02:05". For 125 seconds, h is 0, giving
        // "2:05". Locale.US keeps the digits ASCII.
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, s) : String.format(java.util.Locale.US, "%d:%02d", m, s);
    }
}
