package core2.maz.com.core2.data.model;

import java.util.ArrayList;
import java.util.List;

/** The app feed from the app's server: colours, fonts, flags, extras and the top-level sections. */
public class Feed {
    public String primaryColor;
    public String secondaryColor;
    public String videoGridBgColor;
    public String videoGridTextColor;
    public String primaryFontColor;
    public Fonts fonts;
    /** Sections load page by page from the server (AppConstants.PER_PAGE_SIZE items a page). */
    public boolean pagination;
    public boolean usePosterImageAspectRatio;
    public boolean disableCornerRadius;
    /** Identifier of a section that opens by itself when its list shows. */
    public String defaultSection;
    public Extras extras;
    /** The downloads screens' settings. */
    public core2.maz.com.core2.data.api.responsemodel.Download download;
    public LoginUiMetaData loginUiMetaData;
    public ArrayList<Menu> menus;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getVideoGridBgColor() {
        return videoGridBgColor;
    }

    public String getVideoGridTextColor() {
        return videoGridTextColor;
    }

    public static class Fonts {
        public String primaryFont;
        public String secondaryFont;
        public String headerFont;
        public String headerColor;
        public boolean headerCaps;
    }

    public static class Extras {
        public CustomWorkflow customWorkflow;
        public Object cellularPlaybackWarning;
    }

    public static class CustomWorkflow {
        public List<Privacy> privacy;
    }

    /** The consent texts: the terms step and the optional analytics step, per language. */
    public static class Privacy {
        public Languages terms;
        public Languages analytics;
    }

    public static class Languages {
        public ConsentText en;
        public ConsentText es;
        public ConsentText pt;
    }

    public static class ConsentText {
        public String title;
        public String message;
        public String confirmationText;
        public String primaryAction;
        public String secondaryAction;
    }

    public static class LoginUiMetaData {
        public UnifiedLoginUrls unifiedLoginUrls = new UnifiedLoginUrls();
    }

    public static class UnifiedLoginUrls {
        public String termsUrl;
        public String policyUrl;
    }
}
