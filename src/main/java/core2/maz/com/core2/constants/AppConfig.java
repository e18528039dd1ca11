package core2.maz.com.core2.constants;

/** Build settings of the app. */
public final class AppConfig {
    public static final boolean IS_STAGING = false;

    /** The app's server: a setting that points at this machine (system property core2.server). */
    public static String serverUrl = System.getProperty("core2.server", "http://127.0.0.1:8080");

    /** Whether this is a TVOD build (system property core2.tvod). */
    public static boolean tvodApp = Boolean.getBoolean("core2.tvod");

    private AppConfig() {
    }
}
