/*
 * Receives a result bitmap from an effect, and a dismissal notice that carries a boolean flag.
 */
package callback;

import android.graphics.Bitmap;

public interface EffectCallback {
    void onResult(Bitmap bitmap);

    void onDismiss(boolean isPreview);
}
