package core2.maz.com.core2.constants;

/** App-wide constants and the few flags the screens share. */
public final class AppConstants {
    /** Items a section page holds when the feed turns paging on. */
    public static final int PER_PAGE_SIZE = 10;
    /** The analytics path of the dynamic list that the last tap came through. */
    public static String dynamicListContentFullPath = "";

    private AppConstants() {
    }

    /** A TVOD build sells single titles and keeps its accounts with the TVOD service. */
    public static boolean isTvodApp() {
        return AppConfig.tvodApp;
    }
}
