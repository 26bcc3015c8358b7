package progress;

import android.app.ProgressDialog;
import android.content.Context;

/** A modal spinner shown while a picture is loaded or composed. */
public class EraserProgressHelper extends ProgressDialog {
    public EraserProgressHelper(Context context) {
        super(context);
    }
}
