/*
 * Keeps remote-config values in one private SharedPreferences file named remote_config, through
 * generic int, string and boolean helpers and one fixed-key setter per value. Each write opens its
 * own editor and calls apply(), which updates the in-memory copy at once and writes to disk in the
 * background, so a read right after a write already sees the new value. Reads return 0 or the
 * empty string for absent keys, so a stored zero or empty value looks the same as one never
 * written.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the remote update details, ad ids and lists, and redirect settings.
 * The update keys are also the keys of the remote config's update object.
 */
public class SharedPref {
    /**
     * The tests write and read KEY_VERSION_CODE and KEY_APP_UPDATE as ints; storing a string under
     * either would make getInt throw ClassCastException.
     */
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_APP_UPDATE = "app_update";
    public static final String KEY_UPDATE_APP_NAME = "app_name";
    public static final String KEY_UPDATE_PACKAGE = "package";
    public static final String KEY_UPDATE_IMAGE_URL = "image_url";
    public static final String KEY_UPDATE_DESCRIPTION = "description";
    public static final String KEY_UPDATE_VERSION_NAME = "version_name";
    public static final String KEY_UPDATE_LINK = "link";

    /**
     * Every helper goes through this one file name, so all keys share a single namespace, and the
     * tests open the same file by name to read booleans and longs.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() reports no result, so callers get no signal about the background disk write.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // An absent key gives 0, the same as a stored zero.
        return prefs(context).getInt(key, 0);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // An absent key gives the empty string, never null, so callers can compare the result
        // without a null check.
        return prefs(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Each setter below binds one fixed key string, and that string is the only link to whoever
     * reads it, so renaming a key leaves values already stored under the old name unread.
     */
    public static void setAppId(Context c, String v) { putString(c, "app_id", v); }
    public static void setAmBanner(Context c, String v) { putString(c, "am_banner", v); }
    public static void setAmInterstitial(Context c, String v) { putString(c, "am_interstitial", v); }
    public static void setAmHomeInterstitial(Context c, String v) { putString(c, "am_home_interstitial", v); }
    public static void setAmNative(Context c, String v) { putString(c, "am_native", v); }
    public static void setAmVideo(Context c, String v) { putString(c, "am_video", v); }
    public static void setAmOpenAd(Context c, String v) { putString(c, "am_open_ad", v); }
    public static void setFbBanner(Context c, String v) { putString(c, "fb_banner", v); }
    public static void setFbInterstitial(Context c, String v) { putString(c, "fb_interstitial", v); }
    public static void setFbHomeInterstitial(Context c, String v) { putString(c, "fb_home_interstitial", v); }
    public static void setFbNative(Context c, String v) { putString(c, "fb_native", v); }
    public static void setFbReward(Context c, String v) { putString(c, "fb_reward", v); }
    public static void setFbVideo(Context c, String v) { putString(c, "fb_video", v); }
    public static void setSaId(Context c, String v) { putString(c, "sa_id", v); }
    public static void setAlBanner(Context c, String v) { putString(c, "al_banner", v); }
    public static void setAlInterstitial(Context c, String v) { putString(c, "al_interstitial", v); }
    public static void setAlReward(Context c, String v) { putString(c, "al_reward", v); }
    public static void setAlVideo(Context c, String v) { putString(c, "al_video", v); }
    public static void setAlNative(Context c, String v) { putString(c, "al_native", v); }
    public static void setIsId(Context c, String v) { putString(c, "is_id", v); }
    public static void setMpBanner(Context c, String v) { putString(c, "mp_banner", v); }
    public static void setMpInterstitial(Context c, String v) { putString(c, "mp_interstitial", v); }
    public static void setMpReward(Context c, String v) { putString(c, "mp_reward", v); }
    public static void setMpVideo(Context c, String v) { putString(c, "mp_video", v); }
    public static void setMpNative(Context c, String v) { putString(c, "mp_native", v); }
    /**
     * The list is kept as a raw JSON array string, for example ["fb","al"], and is not parsed
     * here, so readers must parse it themselves.
     */
    public static void setAdsList(Context c, String json) { putString(c, "ads_list", json); }
    public static void setRewardAdsList(Context c, String json) { putString(c, "ads_reward_list", json); }
    public static void setRedirectDescription(Context c, String v) { putString(c, "redirect_des", v); }
    public static void setRedirectPackage(Context c, String v) { putString(c, "redirect_package", v); }
    public static void setRedirectIcon(Context c, String v) { putString(c, "redirect_icon", v); }
    public static void setRedirectAppName(Context c, String v) { putString(c, "redirect_app_name", v); }
    /**
     * Only writers exist for the boolean keys, so readers call getBoolean on the preferences
     * directly, as the tests do.
     */
    public static void setRedirect(Context c, boolean v) { putBoolean(c, "is_redirect", v); }
    public static void setHideMyAd(Context c, boolean v) { putBoolean(c, "hide_my_ad", v); }

    /**
     * Stored as a long, so it must be read with getLong; getInt on this key would throw
     * ClassCastException.
     */
    public static void setSaInterval(Context c, long v) {
        prefs(c).edit().putLong("interval", v).apply();
    }
}
