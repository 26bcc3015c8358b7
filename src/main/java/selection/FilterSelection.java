package selection;

import android.graphics.Bitmap;

import filterchain.FilterItem;

/**
 * One beauty-list entry: the filter and its (thumbnail) bitmap.
 */
public class FilterSelection {
    public Bitmap bitmap;
    public FilterItem filter;
}
