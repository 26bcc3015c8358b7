// Stand-in for the photo-filter library's brightness sub-filter: adds its value to R, G and B.
package filterparam;

import android.graphics.Bitmap;

public class FilterParam {
    private final int brightness;

    public FilterParam(int brightness) {
        this.brightness = brightness;
    }

    public void process(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] p = new int[w * h];
        bitmap.getPixels(p, 0, w, 0, 0, w, h);
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            p[i] = (c & 0xFF000000) | clamp((c >> 16 & 255) + brightness) << 16 | clamp((c >> 8 & 255) + brightness) << 8 | clamp((c & 255) + brightness);
        }
        bitmap.setPixels(p, 0, w, 0, 0, w, h);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
