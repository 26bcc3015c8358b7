/*
 * Queues filter selections in a static list, then turns each queued item into a thumbnail: its
 * bitmap is scaled to the thumbnail_size width with its aspect ratio kept, and its filter runs on
 * that small copy. Call add for each item, then createThumbnails; reset starts both lists afresh.
 */
package app.cache;

import android.content.Context;
import android.graphics.Bitmap;

import beauty.picshop.crown.heart.emoji.camera.R;

import selection.FilterSelection;

import java.util.ArrayList;
import java.util.List;

public final class ThumbnailCache {

    private static List<FilterSelection> pendingItems = new ArrayList<>(10);
    private static List<FilterSelection> thumbnails = new ArrayList<>(10);

    public static void add(FilterSelection item) {
        pendingItems.add(item);
    }

    public static void reset() {
        pendingItems = new ArrayList<>();
        thumbnails = new ArrayList<>();
    }

    public static List<FilterSelection> createThumbnails(Context context) {
        for (FilterSelection item : pendingItems) {
            float thumbWidth = context.getResources().getDimension(R.dimen.thumbnail_size);
            // Example: 400x300 at width 100 gives 300*100/400 = 75.
            float thumbHeight = item.bitmap.getHeight() * thumbWidth / item.bitmap.getWidth();
            // Scaling before filtering keeps the filter's work at thumbnail size; false turns off
            // bilinear smoothing.
            item.bitmap = Bitmap.createScaledBitmap(item.bitmap,  (int) thumbWidth, (int) thumbHeight, false);
            item.bitmap = item.filter.apply(item.bitmap);
            thumbnails.add(item);
        }
        return thumbnails;
    }
}
