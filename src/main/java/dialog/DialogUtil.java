/*
 * Shows an alert with a title, a message and one positive button that runs onPositive; cancelable
 * decides whether back or an outside touch can dismiss it.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {
    public static void showConfirm(Context context, String title, String message, String positiveText,
                                   boolean cancelable, boolean showNegative, DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositive)
                .setCancelable(cancelable);
        // The optional Cancel button has no listener, so it only dismisses the dialog.
        if (showNegative) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
