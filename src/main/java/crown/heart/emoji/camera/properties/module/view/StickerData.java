package crown.heart.emoji.camera.properties.module.view;

import android.graphics.Matrix;

import com.photo.frame.collageFunction.textsticker.BaseData;

/**
 * Placement of an image sticker: its bitmap is drawn at (xPos, yPos) under canvasMatrix.
 */
public class StickerData extends BaseData {
    public Matrix canvasMatrix = new Matrix();
    public float xPos;
    public float yPos;

    @Override
    public Matrix getCanvasMatrix() {
        return canvasMatrix;
    }
}
