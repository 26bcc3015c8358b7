// Stand-in for GPUImage's GPUImageFilter: a filter maps each pixel on the CPU (no shaders).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageFilter {
    /** The colour of pixel (x, y) of a w x h image after the filter; the base filter keeps it. */
    protected int filterPixel(int color, int x, int y, int w, int h) {
        return color;
    }

    public Bitmap render(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] p = new int[w * h];
        image.getPixels(p, 0, w, 0, 0, w, h);
        for (int i = 0; i < p.length; i++) p[i] = filterPixel(p[i], i % w, i / w, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(p, 0, w, 0, 0, w, h);
        return out;
    }
}
