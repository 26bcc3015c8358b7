package crown.heart.emoji.camera.tools.entity.inter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

import selection.StickerSelectionHelper;

/**
 * A text sticker. One finger moves it; a tap on it while selected hands its data to editCallback.
 */
public class TextStickerView extends DecorateView {
    private final TextData data;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    StickerSelectionHelper.OnSelectedListener selectedListener;
    TextDataCallback editCallback;
    private boolean wasSelected;
    private boolean moved;
    private float downX, downY, lastX, lastY;

    public TextStickerView(Context context, TextData data) {
        super(context);
        this.data = data;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
    }

    public TextData getTextData() {
        return data;
    }

    @Override
    public BaseData getData() {
        return data;
    }

    @Override
    public void setMatrix(MyMatrix matrix) {
        data.follow(matrix);
        invalidate();
    }

    @Override
    public void setDecorateViewSelected(boolean selected) {
        setSelected(selected);
        invalidate();
    }

    private RectF bounds() {
        RectF r = TextToolHelper.bounds(data, getResources().getDisplayMetrics().widthPixels);
        data.canvasMatrix.mapRect(r);
        return r;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        data.canvasMatrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return TextToolHelper.bounds(data, getResources().getDisplayMetrics().widthPixels).contains(pt[0], pt[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(data.canvasMatrix);
        TextToolHelper.drawText(canvas, data, getResources().getDisplayMetrics().widthPixels);
        canvas.restore();
        if (isSelected()) canvas.drawRect(bounds(), framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!containsPoint(x, y)) return false;
                wasSelected = isSelected();
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                setDecorateViewSelected(true);
                if (selectedListener != null) selectedListener.onSelected(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > 10) moved = true;
                data.canvasMatrix.postTranslate(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (wasSelected && !moved && editCallback != null) editCallback.accept(data);
                if (touchUpListener != null) touchUpListener.onTouchUp(data);
                return true;
        }
        return true;
    }
}
