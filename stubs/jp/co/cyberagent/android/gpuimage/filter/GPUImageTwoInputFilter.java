// Stand-in for GPUImage's GPUImageTwoInputFilter: the second input is read when the filter is
// drawn, stretched over the image, and each pixel pair goes through blend().
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap second;

    public void setBitmap(Bitmap bitmap) {
        second = bitmap;
    }

    protected int blend(int base, int overlay) {
        return base;
    }

    @Override
    protected int filterPixel(int color, int x, int y, int w, int h) {
        return blend(color, second.getPixel(x * second.getWidth() / w, y * second.getHeight() / h));
    }
}
