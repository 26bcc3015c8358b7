// Stand-in for the analytics service: events go to the log only.
package analytics;

import android.content.Context;
import android.util.Log;

public class EventTracker {
    public static void logEvent(Context context, String event) {
        Log.d("EventTracker", event);
    }
}
