package core2.maz.com.core2.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import core2.maz.com.core2.Core2Application;
import core2.maz.com.core2.data.model.SignatureInfo;

/** What the app keeps between runs, in its shared preferences. */
public final class PersistentManager {
    private static final String PREFERENCES = "core2";
    private static final String SIGNATURE_INFO = "signature_info";
    private static final String APP_LANGUAGE = "app_language";
    private static final String ACCOUNT_ID = "account_id";
    private static final String SESSION_TOKEN = "session_token";

    private PersistentManager() {
    }

    private static SharedPreferences preferences() {
        return Core2Application.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SignatureInfo getSignatureInfo() {
        SignatureInfo info = new Gson().fromJson(preferences().getString(SIGNATURE_INFO, null), SignatureInfo.class);
        return info == null ? new SignatureInfo() : info;
    }

    public static void setSignatureInfo(SignatureInfo info) {
        preferences().edit().putString(SIGNATURE_INFO, new Gson().toJson(info)).apply();
    }

    /** The language that the user chose, or null. */
    public static String getAppLanguage() {
        return preferences().getString(APP_LANGUAGE, null);
    }

    public static void setAppLanguage(String language) {
        preferences().edit().putString(APP_LANGUAGE, language).apply();
    }

    /** The logged-in account, or null. */
    public static String getAccountId() {
        return preferences().getString(ACCOUNT_ID, null);
    }

    /** The logged-in account's session token, or null. */
    public static String getSessionToken() {
        return preferences().getString(SESSION_TOKEN, null);
    }

    public static void setSession(String accountId, String token) {
        preferences().edit().putString(ACCOUNT_ID, accountId).putString(SESSION_TOKEN, token).apply();
    }

    public static void clearSession() {
        preferences().edit().remove(ACCOUNT_ID).remove(SESSION_TOKEN).apply();
    }

    /** Whether the consent flow was completed. */
    public static boolean isPrivacyPolicyNativeData() {
        return preferences().getBoolean("privacy_policy_native", false);
    }

    public static void setPrivacyPolicyNativeData(boolean done) {
        preferences().edit().putBoolean("privacy_policy_native", done).apply();
    }

    /** The user's answer to the consent flow's analytics step. */
    public static boolean isUserAnalyticsTrackingEnabledForDevice() {
        return preferences().getBoolean("analytics_tracking", false);
    }

    public static void setIsUserAnalyticsTrackingEnabledForDevice(boolean enabled) {
        preferences().edit().putBoolean("analytics_tracking", enabled).apply();
    }

    public static void setIsAppUpdated(boolean updated) {
        preferences().edit().putBoolean("app_updated", updated).apply();
    }

    /** On staging builds, a layout chosen for trying the themes, or null. */
    public static String getLayoutThemeOnStaging() {
        return preferences().getString("layout_theme_staging", null);
    }

    /** The parental lock's PIN; while one is set, playing asks for it. Null when none is set. */
    public static String getParentalLockPin() {
        return preferences().getString("parental_lock_pin", null);
    }

    public static void setParentalLockPin(String pin) {
        preferences().edit().putString("parental_lock_pin", pin).apply();
    }

    /** The metering category of the analytics service, or null. */
    public static String getMparticleMeteringCategoryInfo() {
        return preferences().getString("metering_category", null);
    }

    /** The identifiers of the items the user saved. */
    public static java.util.Set<String> getSavedIds() {
        return new java.util.HashSet<>(preferences().getStringSet("saved_ids", new java.util.HashSet<>()));
    }

    public static void setSaved(String identifier, boolean saved) {
        java.util.Set<String> ids = getSavedIds();
        if (saved) ids.add(identifier); else ids.remove(identifier);
        preferences().edit().putStringSet("saved_ids", ids).apply();
    }

    /** How far the download of the cid got (bytes), or null. */
    public static core2.maz.com.core2.data.api.responsemodel.DownloadingDetailsModel getDownloadingDetailsModel(String cid) {
        return new Gson().fromJson(preferences().getString("downloading_" + cid, null), core2.maz.com.core2.data.api.responsemodel.DownloadingDetailsModel.class);
    }

    /** Keeps the download's details; null drops them. */
    public static void setDownloadingDetailsModel(String cid, core2.maz.com.core2.data.api.responsemodel.DownloadingDetailsModel model) {
        if (model == null) preferences().edit().remove("downloading_" + cid).apply();
        else preferences().edit().putString("downloading_" + cid, new Gson().toJson(model)).apply();
    }

    /** The recorded downloads (videos, and series holding their downloaded episodes). */
    public static java.util.ArrayList<core2.maz.com.core2.data.model.Menu> getDownloads() {
        java.util.ArrayList<core2.maz.com.core2.data.model.Menu> list = new Gson().fromJson(preferences().getString("downloads", null),
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<core2.maz.com.core2.data.model.Menu>>() { }.getType());
        return list == null ? new java.util.ArrayList<>() : list;
    }

    public static void setDownloads(java.util.List<core2.maz.com.core2.data.model.Menu> downloads) {
        preferences().edit().putString("downloads", new Gson().toJson(downloads)).apply();
    }
}
