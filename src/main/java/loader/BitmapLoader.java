package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import imaging.BitmapUtils;
import utils.FileUtil;

public class BitmapLoader {
    /** Decodes a picture file with its longest side at most maxSide, turned by orientation degrees. */
    public static Bitmap loadFile(String path, int orientation, int maxSide) {
        return FileUtil.rotateBitmap(BitmapUtils.loadBitmapFile(path, maxSide), path, orientation);
    }

    /** The same for a content or file Uri. Null on failure. */
    public static Bitmap loadUri(Context context, Uri uri, int orientation, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = BitmapUtils.sampleSize(options, maxSide);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapUtils.scaleDown(BitmapFactory.decodeStream(in, null, options), maxSide);
                return FileUtil.rotateBitmap(bitmap, null, orientation);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Writes the picture into the public pictures folder dir, as PNG when hasAlpha and as JPEG
     * otherwise, has the media scanner index it and returns its content Uri from the app's
     * FileProvider, which other apps can be granted (null on failure).
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String fileName, String dir, boolean hasAlpha) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);
        folder.mkdirs();
        File file = new File(folder, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(hasAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
