package screen;

import android.content.res.Resources;

public class ScreenUtil {
    /** Height in px of the sticker-shop panel: 140 dp, the editor's panel height. */
    public static int getFooterHeight() {
        return Math.round(Resources.getSystem().getDisplayMetrics().density * 140.0F);
    }
}
