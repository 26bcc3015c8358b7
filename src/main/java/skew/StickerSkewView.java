/*
 * Lets the user drag the four corners of a sticker's bitmap to warp it in perspective. quad holds
 * the corners in bitmap coordinates and starts as the bitmap's own rectangle. warp maps rect onto
 * quad. Drawing follows it with the sticker's canvas matrix to place the result on screen. Touches
 * are mapped back through the inverse of that matrix, so quad stays in bitmap space.
 * getSourceBitmap renders the current warp at the original size.
 */
package skew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import crown.heart.emoji.camera.update.viewholder.configs.StickerView;

/**
 * Shows a sticker where it lies on screen with a handle on each corner; dragging a corner (inside
 * the bitmap's box) warps the sticker in perspective.
 */
public class StickerSkewView extends View {
    private final Bitmap src;
    private final Matrix matrix;
    /**
     * Corners as x,y pairs: top-left, top-right, bottom-right, bottom-left.
     */
    private final float[] rect;
    private final float[] quad;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private int drag = -1;

    public StickerSkewView(Context context, StickerView sticker, Bitmap src) {
        super(context);
        this.src = src;
        matrix = sticker.getStickerData().canvasMatrix;
        float w = src.getWidth(), h = src.getHeight();
        rect = new float[]{0, 0, w, 0, w, h, 0, h};
        quad = rect.clone();
        paint.setColor(0xFFFFFFFF);
    }

    private Matrix warp() {
        Matrix warp = new Matrix();
        // Four point pairs give a full perspective mapping; while quad equals rect it is the
        // identity.
        warp.setPolyToPoly(rect, 0, quad, 0, 4);
        return warp;
    }

    public Bitmap getSourceBitmap() {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        // Because quad is kept inside the bitmap's box, the warped sticker fits this same-size
        // bitmap.
        new Canvas(out).drawBitmap(src, warp(), paint);
        return out;
    }

    public void reset() {
        System.arraycopy(rect, 0, quad, 0, 8);
        invalidate();
    }

    private float[] handles() {
        float[] pts = quad.clone();
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix m = warp();
        // postConcat applies the warp first, in bitmap space, then places the result on screen.
        m.postConcat(matrix);
        canvas.drawBitmap(src, m, paint);
        float[] pts = handles();
        for (int i = 0; i < 8; i += 2) canvas.drawCircle(pts[i], pts[i + 1], 12 * getResources().getDisplayMetrics().density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] pts = handles();
            drag = -1;
            for (int i = 0; i < 4; i++) {
                // The hit radius is 24 dp, twice the drawn 12 dp circle. The loop does not break,
                // so when handles overlap the last corner matched is dragged.
                if (Math.hypot(x - pts[2 * i], y - pts[2 * i + 1]) <= 24 * getResources().getDisplayMetrics().density) drag = i;
            }
            // Returning false when no handle is hit lets the gesture go to views underneath.
            return drag >= 0;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && drag >= 0) {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] pt = {x, y};
            // Maps the screen point into bitmap coordinates, where quad lives.
            inverse.mapPoints(pt);
            // Clamped to the bitmap's box, e.g. x = -10 becomes 0.
            quad[2 * drag] = Math.max(0, Math.min(src.getWidth(), pt[0]));
            quad[2 * drag + 1] = Math.max(0, Math.min(src.getHeight(), pt[1]));
            invalidate();
        }
        return true;
    }
}
