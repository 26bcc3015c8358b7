/*
 * Stand-in for the app's ad layer's id converter: remote ids are stored as they come.
 */
package converter;

import android.content.Context;

public class IdConverter {
    private static IdConverter instance;

    public static IdConverter getInstance() {
        if (instance == null) instance = new IdConverter();
        return instance;
    }

    public String convert(Context context, String onlineId) {
        return onlineId;
    }
}
