/*
 * Blurs a bitmap in three steps. It first scales the bitmap to the requested size, then runs three
 * pairs of horizontal and vertical box blurs over its ARGB pixel array, and finally writes the
 * result into a new ARGB_8888 bitmap.
 */
package blurring;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurProcessor {
    /** A Gaussian-like blur (three box passes each way) at params.radius, sized params.width x params.height. */
    public static Bitmap blur(Context context, Bitmap src, BlurParams params) {
        Bitmap bitmap = Bitmap.createScaledBitmap(src, params.width, params.height, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The box half-width is half the radius, rounded down. Radius 5 gives r = 2, a window of 5
        // pixels. Radius 0 or 1 gives r = 0, which skips every pass and returns only the scaled
        // copy.
        int r = Math.max(0, params.radius / 2);
        for (int pass = 0; pass < 3 && r > 0; pass++) {
            pixels = boxBlur(pixels, w, h, r, true);
            pixels = boxBlur(pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line ends, and n counts only the pixels inside it,
                // so pixels at the edges average fewer samples. With r = 2, i = 0 averages indexes
                // 0 to 2.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                // Each channel is averaged on its own with integer division, which rounds down.
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}
