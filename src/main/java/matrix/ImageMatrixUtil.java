package matrix;

import android.graphics.Matrix;

public class ImageMatrixUtil {
    /** The uniform scale of the matrix (rotation left out). */
    public static float getScale(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }
}
