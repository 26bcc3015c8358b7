// Stand-in for the SafeDK SDK's logger (not served): messages go to the log only.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
