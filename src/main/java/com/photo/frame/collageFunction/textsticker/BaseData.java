package com.photo.frame.collageFunction.textsticker;

import android.graphics.Matrix;

/**
 * The data of a decoration: its drawing matrix and the image matrix recorded when it was last
 * released, so it can follow the image when the image moves.
 */
public abstract class BaseData {
    private MyMatrix imageSaveMatrix;

    public abstract Matrix getCanvasMatrix();

    public MyMatrix getImageSaveMatrix() {
        return imageSaveMatrix;
    }

    public void setImageSaveMatrix(Matrix matrix) {
        imageSaveMatrix = new MyMatrix(matrix);
    }

    /**
     * The editor re-aligns a decoration in two calls: first with the saved image matrix, which
     * turns the drawing matrix into image coordinates, then with that result followed by the
     * current image matrix, which becomes the drawing matrix and the new saved image matrix.
     */
    public void follow(MyMatrix matrix) {
        Matrix canvas = getCanvasMatrix();
        Matrix inverse = new Matrix();
        if (matrix == imageSaveMatrix) {
            matrix.invert(inverse);
            canvas.postConcat(inverse);
        } else {
            canvas.invert(inverse);
            if (imageSaveMatrix != null) {
                imageSaveMatrix.set(matrix);
                imageSaveMatrix.preConcat(inverse);
            }
            canvas.set(matrix);
        }
    }
}
