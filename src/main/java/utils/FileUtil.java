/*
 * Helpers for the editor: blur-slider conversions, cache clearing, accent styling of seek bars and
 * tabs, the downloaded-sticker folder and its name filter, EXIF rotation, fixed-width scaling, and
 * the saved export size.
 */
package utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;

import beauty.picshop.crown.heart.emoji.camera.R;
import prefs.SettingsStore;

public class FileUtil {
    /** Sticker blur: slider progress 0..100 maps onto a blur radius of 0..25 px. */
    public static float progressToBlur(int progress) {
        // Example: 100 gives 25.0 and 50 gives 12.5.
        return progress / 4.0F;
    }

    public static int blurToProgress(float radius) {
        // The inverse of progressToBlur, rounded, e.g. 3.3 gives 13.2 and so 13.
        return Math.round(radius * 4.0F);
    }

    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files == null) return;
        for (File file : files) {
            // Only direct children are deleted; File.delete fails on a folder that still has
            // content, so such folders stay.
            file.delete();
        }
    }

    public static void tintSeekBar(Context context, SeekBar seekBar) {
        ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent));
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    public static void styleTabLayout(TabLayout tabLayout, Context context) {
        int accent = ContextCompat.getColor(context, R.color.colorAccent);
        tabLayout.setSelectedTabIndicatorColor(accent);
        // Unselected tab labels are gray and the selected one uses the accent colour.
        tabLayout.setTabTextColors(Color.GRAY, accent);
    }

    /** The folder the downloaded stickers live in, under the app's private files. */
    public static File getStickerDir(Context context, String sub, String name) {
        // sub and name are joined as given; ShopFragment passes "/s/" and "", giving a child of
        // the files folder.
        return new File(context.getFilesDir(), sub + name);
    }

    public static boolean isStickerFolder(String name) {
        // Rejects null, blank and dot-prefixed names, so hidden folders are skipped.
        return !isEmptyPath(name) && !name.startsWith(".");
    }

    public static boolean isEmptyPath(String path) {
        return path == null || path.trim().isEmpty();
    }

    /** The EXIF rotation of the picture, in degrees. */
    public static int readOrientation(String path) throws IOException {
        // A missing tag reads as normal and gives 0, as do mirrored orientations. An unreadable
        // file throws IOException.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, String path, int orientation) {
        // The % 360 test lets 0, 360 and -360 through unchanged; a null bitmap passes through too.
        if (bitmap == null || orientation % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // Rotating by 90 or 270 swaps width and height; true enables filtering for smoother edges.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Enlarges a picture to 500 px wide, keeping its aspect ratio. */
    public static Bitmap upscale(Bitmap bitmap) {
        // Width is set to 500 and height follows the ratio, e.g. 1000x800 becomes 500x400.
        // Math.max keeps the height at least 1.
        int height = Math.max(1, Math.round(bitmap.getHeight() * 500.0F / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, 500, height, true);
    }

    /** The longest side of a saved picture: the user's setting, else defaultMax. */
    public static int getExportSize(Context context, int defaultMax) {
        // Reads the exportSize key; defaultMax is returned until a value has been stored.
        return SettingsStore.getInt(context, "exportSize", defaultMax);
    }
}
