package crown.heart.emoji.camera.tools.entity.inter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of the brush: a circle of the given size, with a soft edge for a low hardness, drawn in
 * the middle of the view while shown.
 */
public class CircleSizePaint extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;
    private int size = 50;
    private int hardness = 100;
    private int alpha = 255;

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    public void setAlphaPaint(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show || size <= 0) return;
        float r = size / 2f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        int color = (alpha << 24) | 0xFFFFFF;
        paint.setShader(new RadialGradient(cx, cy, r, new int[]{color, color, color & 0xFFFFFF},
                new float[]{0f, Math.min(hardness, 99) / 100f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, paint);
    }
}
