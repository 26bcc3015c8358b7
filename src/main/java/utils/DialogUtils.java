/*
 * Builds and shows the app-update alert, with an optional image fetched from the network.
 */
package utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.net.URL;

public class DialogUtils {
    /**
     * Shows the update: the app's name and new version, the description and link, and the image
     * that imageUrl points at, with the two buttons.
     */
    public static void showUpdateDialog(Activity activity, String versionName, String positiveText, String description,
                                        String appName, String updateLink, String negativeText, boolean cancelable,
                                        String imageUrl, DialogInterface.OnClickListener onPositive,
                                        DialogInterface.OnClickListener onNegative) {
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        if (!AppUtils.isEmpty(imageUrl)) {
            // Android refuses network I/O on the main thread, so the image loads on its own
            // thread. The dialog shows at once and the image appears when ready.
            new Thread(() -> {
                try (InputStream in = new URL(imageUrl).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Views may only be changed on the UI thread. If decoding yields null, the
                    // view just stays empty.
                    activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
                } catch (Exception e) {
                    // Any failure is only logged; the dialog stays up without an image.
                    LogUtils.log("Update image failed: " + e.getMessage());
                }
            }).start();
        }
        // The message adds the link on a new line only when one is given. When cancelable is
        // false, back and outside taps cannot dismiss the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(appName + " " + versionName)
                .setMessage(AppUtils.isEmpty(updateLink) ? description : description + "\n" + updateLink)
                .setView(imageView)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .show();
    }
}
