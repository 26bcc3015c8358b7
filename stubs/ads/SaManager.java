/*
 * Stand-in for the app's ad layer's SA network switch: it only records what it is told.
 */
package ads;

import android.content.Context;

public class SaManager {
    public static boolean enabled;
    public static long interval;

    public static void enable(Context context) {
        enabled = true;
    }

    public static void setInterval(long value) {
        interval = value;
    }
}
