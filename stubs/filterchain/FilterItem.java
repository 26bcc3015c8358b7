// Stand-in for the photo-filter library's Filter (a chain of sub-filters run over a bitmap).
package filterchain;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import filterparam.FilterParam;

public class FilterItem {
    private final List<FilterParam> params = new ArrayList<>();
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void addParam(FilterParam param) {
        params.add(param);
    }

    /** Makes param the only sub-filter. */
    public void setParam(FilterParam param) {
        params.clear();
        params.add(param);
    }

    /** Runs the chain on a mutable copy and returns it. */
    public Bitmap apply(Bitmap bitmap) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (FilterParam param : params) param.process(out);
        return out;
    }

    public Bitmap applyTo(Bitmap bitmap) {
        return apply(bitmap);
    }
}
