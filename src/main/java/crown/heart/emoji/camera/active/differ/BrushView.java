/*
 * Keeps a transparent paint layer with the photo's size and draws the photo, then the layer,
 * through the caller's matrix. Each touch is mapped back into photo pixels with the matrix's
 * inverse. Mode 1 stamps the listed bitmaps straight into the layer at even spacing, and the
 * eraser clears layer pixels. Modes 2 to 4 build a path that is drawn live on screen and written
 * into the layer when the finger lifts. getSourceBitmap merges the layer onto a copy of the photo.
 */
package crown.heart.emoji.camera.active.differ;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints on a photo drawn through the caller's matrix. Modes: 1 brush stamps, 2 solid stroke,
 * 3 hard stroke (square ends, no smoothing), 4 glow (blurred colour halo with a white core);
 * eraser mode removes paint. Strokes go to a layer in the photo's pixels.
 */
public class BrushView extends View {
    public interface BrushListener {
        void onStroke();
    }

    /**
     * The photo is never drawn into. The layer starts fully transparent, and because both bitmaps
     * are the same size they share one coordinate space.
     */
    private final Bitmap source, layer;
    private final Canvas layerCanvas;
    private Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private BrushListener listener;
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * sizeBitmap is the stamp's edge in photo pixels, and half of it is the stamp spacing.
     * strokeWidth sizes only the eraser; widthSolid sizes modes 2 to 4. stampCount cycles through
     * the bitmaps.
     */
    private int mode = 1, color = Color.RED, sizeBitmap = 50, strokeWidth = 50, blurLight = 20, stampCount;
    /**
     * lastX and lastY hold the previous touch point for eraser segments. stampX and stampY hold
     * the centre of the last stamp, which spacing is measured from.
     */
    private float alpha = 255, widthSolid = 20, lastX, lastY, stampX, stampY;
    private boolean eraser;
    /**
     * Non-null only between a down and an up in modes 2 to 4.
     */
    private Path path;

    public BrushView(Context context, Bitmap source) {
        super(context);
        this.source = source;
        layer = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
    }

    public void setOnBrushListener(BrushListener listener) {
        this.listener = listener;
    }

    /** The matrix is kept, so later changes to it move the picture. */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSizeBitmap(int size) {
        sizeBitmap = size;
    }

    public int getSizeBitmap() {
        return sizeBitmap;
    }

    /** Alpha 0..255. */
    public void setAlphaPaint(float alpha) {
        this.alpha = alpha;
    }

    /** Alpha as 0..100 progress. */
    public int getAlphaPaint() {
        // For example, alpha 127 gives 127 / 2.55 = 49.8, which rounds to 50.
        return Math.round(alpha / 2.55f);
    }

    public void setStrokeWidthSolid(float width) {
        widthSolid = width;
    }

    public float getStrokeWidthSolid() {
        return widthSolid;
    }

    public void setBlurRadiusLight(int radius) {
        blurLight = radius;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    /** The eraser's width. */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setEraserMode(boolean eraser) {
        this.eraser = eraser;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The photo with the paint on it. */
    public Bitmap getSourceBitmap() {
        // The uncommitted live path is not included.
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(layer, 0, 0, null);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(layer, 0, 0, null);
        // The live stroke is only shown here; it reaches the layer on ACTION_UP.
        if (path != null) drawPath(canvas);
        canvas.restore();
    }

    private Paint stroke(float width) {
        Paint p = new Paint(mode == 3 ? 0 : Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(width);
        p.setStrokeCap(mode == 3 ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
        p.setStrokeJoin(mode == 3 ? Paint.Join.MITER : Paint.Join.ROUND);
        p.setColor(color);
        // setColor also sets alpha from the colour, so alpha has to be applied after it.
        p.setAlpha((int) alpha);
        return p;
    }

    private void drawPath(Canvas canvas) {
        if (mode == 4) {
            Paint glow = stroke(widthSolid);
            // Glow draws a wide colour stroke blurred by blurLight, then a white core a third as
            // wide; width 20 gives a core of about 6.7.
            if (blurLight > 0) glow.setMaskFilter(new BlurMaskFilter(blurLight, BlurMaskFilter.Blur.NORMAL));
            canvas.drawPath(path, glow);
            Paint core = stroke(widthSolid / 3);
            core.setColor(Color.WHITE);
            // Needed again because setColor(WHITE) made the paint opaque.
            core.setAlpha((int) alpha);
            canvas.drawPath(path, core);
        } else canvas.drawPath(path, stroke(widthSolid));
    }

    private void stamp(float cx, float cy) {
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAlpha((int) alpha);
        float h = sizeBitmap / 2f;
        // Bitmaps are used in turn (0, 1, 2, 0, …), each scaled into a square of side sizeBitmap
        // centred on the point.
        layerCanvas.drawBitmap(bitmaps.get(stampCount++ % bitmaps.size()), null, new RectF(cx - h, cy - h, cx + h, cy + h), p);
        stampX = cx;
        stampY = cy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float[] pt = {e.getX(), e.getY()};
        // The inverse is rebuilt on every event because the caller may have changed the shared
        // matrix since the last one.
        matrix.invert(inverse);
        inverse.mapPoints(pt);
        float x = pt[0], y = pt[1];
        int action = e.getActionMasked();
        // The eraser takes precedence over the mode. CLEAR makes the covered layer pixels
        // transparent, so the photo shows through.
        if (eraser) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStrokeWidth(strokeWidth);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (action == MotionEvent.ACTION_DOWN) layerCanvas.drawPoint(x, y, p);
            else layerCanvas.drawLine(lastX, lastY, x, y, p);
        } else if (mode == 1) {
            // For example, size 50 gives a step of 25, and size 3 gives the floor of 2.
            float step = Math.max(2, sizeBitmap / 2f);
            // With no bitmaps the method returns before the listener or invalidate runs, and this
            // also keeps the modulo in stamp from dividing by zero.
            if (bitmaps.isEmpty()) return true;
            // Later events lay stamps from the last stamp toward the finger. From (0,0) to (60,0)
            // with step 25, stamps land at 25 and 50, and the remaining 10 carries over to the
            // next event.
            if (action == MotionEvent.ACTION_DOWN) stamp(x, y);
            else for (float d = (float) Math.hypot(x - stampX, y - stampY); d >= step; d -= step)
                stamp(stampX + (x - stampX) * step / d, stampY + (y - stampY) * step / d);
        } else if (action == MotionEvent.ACTION_DOWN) {
            path = new Path();
            path.moveTo(x, y);
            // The tiny segment lets a tap show a dot, because a path with only a moveTo draws
            // nothing.
            path.lineTo(x + 0.1f, y);
        } else if (path != null) {
            path.lineTo(x, y);
            if (action == MotionEvent.ACTION_UP) {
                // The stroke is rasterised into the layer with the current settings, then dropped
                // so onDraw stops drawing it separately.
                drawPath(layerCanvas);
                path = null;
            }
        }
        lastX = x;
        lastY = y;
        if (action == MotionEvent.ACTION_UP && listener != null) listener.onStroke();
        invalidate();
        return true;
    }
}
