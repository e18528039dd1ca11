package core2.maz.com.core2.constants;

/** The app's constants and build flags. */
public final class AppConstants {
    private AppConstants() {
    }

    /** A TVOD build sells single titles and keeps its accounts with the TVOD service. */
    public static boolean isTvodApp() {
        return AppConfig.tvodApp;
    }
}
