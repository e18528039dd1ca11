package core2.maz.com.core2.features.analytics;

import android.util.Log;

import core2.maz.com.core2.data.model.Menu;

/** Analytics events go to the log; no analytics service is called. */
public final class GoogleAnalyaticHandler {
    private static final String TAG = "Analytics";

    private GoogleAnalyaticHandler() {
    }

    public static void logEvent(String event, Menu menu, int sectionIdentifier) {
        Log.i(TAG, event + " " + getCompletePath(menu) + " section " + sectionIdentifier);
    }

    public static void logEventToGA(String category, String action, String label, String value, String extra) {
        Log.i(TAG, category + " " + action + " " + label + " " + value + " " + extra);
    }

    public static void endTimeInFeedEvent() {
        Log.i(TAG, "time_in_feed_end");
    }

    /** The titles from the top section down to the menu, joined by "/". */
    public static String getCompletePath(Menu menu) {
        StringBuilder path = new StringBuilder();
        for (Menu m = menu; m != null; m = m.getParent()) {
            path.insert(0, path.length() == 0 ? m.getTitle() : m.getTitle() + "/");
        }
        return path.toString();
    }
}
