package temp;

import android.content.Context;

public class ActivityUtil {
    /** Deletes the private temporary picture the cut tool and the launcher hand over. */
    public static void clearTemp(Context context) {
        context.deleteFile("tmp191119");
    }
}
