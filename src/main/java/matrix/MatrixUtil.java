package matrix;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class MatrixUtil {
    /** Scales the bitmap to fit the area and centres it there. */
    public static Matrix fitCenterMatrix(Bitmap bitmap, int areaWidth, int areaHeight) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, areaWidth, areaHeight), Matrix.ScaleToFit.CENTER);
        return matrix;
    }
}
