/*
 * Callback for a tapped filter entry, with its position.
 */
package listener;

import filterchain.FilterItem;
import selection.FilterSelection;

public interface OnFilterClickListener {
    void onFilterClick(FilterSelection selection, FilterItem item, int position);
}
