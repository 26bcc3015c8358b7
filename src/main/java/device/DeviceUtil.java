package device;

import android.content.Context;

import prefs.SettingsStore;

public class DeviceUtil {
    /** True on the first run only: the footer then scrolls once to show it holds more tools. */
    public static boolean needsFooterScroll(Context context) {
        if (SettingsStore.getInt(context, "footerScrollShown", 0) != 0) return false;
        SettingsStore.putInt(context, "footerScrollShown", 1);
        return true;
    }
}
