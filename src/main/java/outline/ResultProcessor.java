/*
 * Trims a bitmap to the bounding box of its pixels that are not fully transparent.
 */
package outline;

import android.graphics.Bitmap;

public class ResultProcessor {
    /** Crops the render to its visible pixels, dropping the transparent margin around them. */
    public static Bitmap process(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The top byte is alpha; any non-zero alpha counts as visible.
                if (pixels[y * w + x] >>> 24 != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // All pixels transparent leaves right at -1, so the input is returned uncropped.
        if (right < 0) return bitmap;
        // Bounds are inclusive, so x from 3 to 7 gives width 5.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
