/*
 * Keeps one lazily created shared instance, reached through getInstance, whose saveFlag passes a
 * boolean to SharedPref.setHideMyAd for storage.
 */
package app.config;

import android.content.Context;

import utils.SharedPref;

public class AdPreferences {
    public static AdPreferences instance;

    public static AdPreferences getInstance() {
        if (instance == null) {
            instance = new AdPreferences();
        }
        return instance;
    }

    public void setFlag(boolean hidden) {}

    public void saveFlag(Context context, boolean hidden) {
        SharedPref.setHideMyAd(context, hidden);
    }
}
