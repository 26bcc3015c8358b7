package crown.heart.emoji.camera.tools.entity.inter;

import android.graphics.Matrix;

import com.photo.frame.collageFunction.textsticker.BaseData;

/**
 * A text sticker: the text, its colour and size, and where it is drawn. With snapMode the text
 * keeps no matrix of its own.
 */
public class TextData extends BaseData {
    public String text = "";
    public int color = 0xFFFFFFFF;
    public float textSize = 64f;
    public boolean snapMode;
    public final Matrix canvasMatrix = new Matrix();

    public boolean getSnapMode() {
        return snapMode;
    }

    @Override
    public Matrix getCanvasMatrix() {
        return canvasMatrix;
    }
}
