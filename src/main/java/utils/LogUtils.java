/*
 * Sends a debug message to Android's log under the RemoteConfig tag.
 */
package utils;

import android.util.Log;

public class LogUtils {
    public static void log(String message) {
        Log.d("RemoteConfig", message);
    }
}
