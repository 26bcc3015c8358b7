/*
 * Builds a glitched copy of a picture: each output pixel takes alpha and green from one source
 * column, red from shift columns to the right and blue from shift columns to the left, all offset
 * by the current band's slice, with columns clamped at the edges. The host receives results and
 * dismissals through the callback, which must be set before back or save is used.
 */
package glitch;

import android.graphics.Bitmap;

import java.util.Random;

import callback.EffectCallback;
import crown.heart.emoji.camera.tools.entity.inter.EffectScreenFragment;

/** Glitch: the red and blue channels shifted apart and some horizontal slices displaced, by the chosen strength. */
public class GlitchFragment extends EffectScreenFragment {
    private EffectCallback callback;

    public void setCallback(EffectCallback callback) {
        this.callback = callback;
    }

    public void closeGlitch() {
        callback.onDismiss(false);
    }

    @Override
    protected void onBack() {
        closeGlitch();
    }

    @Override
    protected void onSave(Bitmap result) {
        callback.onResult(result);
    }

    @Override
    protected Bitmap apply(Bitmap source, int strength) {
        int w = source.getWidth(), h = source.getHeight();
        // Example: strength 50 on an 800 px width shifts by 100 px; at strength 0 every sample is
        // the pixel itself and the picture comes back unchanged.
        int shift = strength * w / 400;
        // Bands are a sixteenth of the height, at least one row each.
        int band = Math.max(1, h / 16);
        int[] in = new int[w * h], out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        // The same seed gives the same slices for every strength of one picture.
        Random random = new Random(w * 31L + h);
        int slice = 0;
        for (int y = 0; y < h; y++) {
            // At the first row of each band there is one chance in three of a slide anywhere in
            // -shift..shift, otherwise none.
            if (y % band == 0) slice = random.nextInt(3) == 0 ? random.nextInt(2 * shift + 1) - shift : 0;
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int red = in[row + Math.max(0, Math.min(w - 1, x + slice + shift))];
                int green = in[row + Math.max(0, Math.min(w - 1, x + slice))];
                int blue = in[row + Math.max(0, Math.min(w - 1, x + slice - shift))];
                out[row + x] = (green & 0xFF00FF00) | (red & 0x00FF0000) | (blue & 0x000000FF);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
