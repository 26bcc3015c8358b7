package catalog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import filterchain.FilterItem;
import filterparam.FilterParam;

/**
 * The beauty filters: brightness steps. Each call builds a new list, so callers may change it.
 */
public final class FilterCatalog {
    private static final String[] NAMES = {"Soft", "Glow", "Bright", "Shade"};
    private static final int[] LEVELS = {15, 30, 50, -25};

    public static List<FilterItem> getFilters(Context context) {
        List<FilterItem> list = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            FilterItem item = new FilterItem();
            item.setName(NAMES[i]);
            item.setParam(new FilterParam(LEVELS[i]));
            list.add(item);
        }
        return list;
    }
}
