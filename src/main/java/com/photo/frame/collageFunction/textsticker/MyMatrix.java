package com.photo.frame.collageFunction.textsticker;

import android.graphics.Matrix;

/**
 * A Matrix that decorations hand to each other: the saved image placement and sticker transforms.
 */
public class MyMatrix extends Matrix {
    public MyMatrix(Matrix src) {
        super(src);
    }
}
