package app.bitmap;

import android.graphics.Bitmap;

public final class BitmapScaler {
    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits inside
     * maxWidth x maxHeight.
     */
    public static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
