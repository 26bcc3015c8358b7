/*
 * Decodes pictures from files and assets into bitmaps whose longest side fits a cap. Files take
 * two passes: a bounds-only decode reads the size, sampleSize picks a power-of-two subsample, and
 * a second decode loads the pixels. Assets are decoded at full size. Both then go through
 * scaleDown for the exact final size.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /** Decodes a file; maxSize > 0 caps the longest side. Null on failure. */
    public static Bitmap loadBitmapFile(String path, int maxSize) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            try (InputStream in = new FileInputStream(path)) {
                // With inJustDecodeBounds set, only outWidth and outHeight are filled in. The
                // stream is used up, so the file is opened again below.
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            try (InputStream in = new FileInputStream(path)) {
                return scaleDown(BitmapFactory.decodeStream(in, null, options), maxSize);
            }
        } catch (IOException e) {
            // A missing or unreadable file ends here; a file that cannot be decoded instead gives
            // a null bitmap, which scaleDown passes through.
            return null;
        }
    }

    /** Decodes a picture from the assets; maxSize > 0 caps the longest side. Null on failure. */
    public static Bitmap loadSticker(Context context, String assetPath, int maxSize) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return scaleDown(BitmapFactory.decodeStream(in), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    public static int sampleSize(BitmapFactory.Options bounds, int maxSize) {
        int sample = 1;
        // Doubles while halving would still leave at least maxSize, e.g. 4000 px with maxSize 1000
        // gives 2, then 4, and stops before 8 since 500 < 1000.
        while (maxSize > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0) return bitmap;
        // Example: 1500x900 with maxSize 1000 gives scale 0.667 and 1000x600.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A bitmap already within the cap is returned as is and never enlarged.
        if (scale >= 1.0F) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
