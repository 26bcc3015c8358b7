package gpufilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Base of the app's two-input image filters: the second input is given with setBitmap and read
 * when the filter is drawn.
 */
public class ImageFilter extends GPUImageTwoInputFilter {
}
