/*
 * Keeps an editable copy of a layer and draws it over a bottom bitmap through a fit-then-zoom
 * matrix. Touches are mapped into photo pixels and drawn with a round, optionally feathered brush.
 * The brush either cuts the layer away with DST_OUT or paints the layer's own pixels back with
 * SRC. Before each stroke a copy of the layer goes onto an undo stack capped at ten, and the
 * listener learns after each lift or undo whether undo is still possible. The static blur is a
 * three-pass box blur that other views also call; release frees the bitmaps this view owns.
 */
package crown.heart.emoji.camera.process.invoke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import matrix.ImageMatrixUtil;
import undo.UndoState;

/**
 * Shows a layer over a photo and lets the user erase it (the photo shows through) or restore it.
 * "blur": the sharp photo over a blurred copy; "colorSplash": a grey copy over the colour photo;
 * a sticker or overlay layer over the photo. Mode 1 shows layer and photo, mode 2 the layer alone.
 */
public class EraserProcessor extends View {
    /**
     * top fills the layer at the start and is the source for restore.
     */
    private final Bitmap base, top;
    /**
     * ownTop marks a top made here (the grey copy).
     */
    private final boolean blurMode, ownTop;
    /**
     * bottom is a blurred base in blur mode, and base itself otherwise. edited is replaced on
     * undo.
     */
    private Bitmap bottom, edited;
    private Canvas editCanvas;
    private final ArrayList<Bitmap> undo = new ArrayList<>();
    private UndoState.Listener undoListener;
    /**
     * fit comes from the scale and translate setters, and zoom holds pinch and pan in view pixels.
     * view is fit followed by zoom, and inverse maps touches back.
     */
    private final Matrix fit = new Matrix(), zoom = new Matrix(), view = new Matrix(), inverse = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int strokeWidth = 50, hardness = 50, mode = 1;
    private boolean restore, stateZoom;
    /**
     * lastX and lastY are photo coordinates during edit gestures but view coordinates during zoom
     * gestures. lastDist is 0 when fewer than two fingers are down.
     */
    private float scale = 1, dx, dy, lastX, lastY, lastDist;

    public EraserProcessor(Context context, Bitmap base, boolean blur) {
        // In blur mode the sharp photo is the layer over a blurred copy, so erasing reveals blur.
        // In colour splash a grey copy is the layer, so erasing reveals colour.
        this(context, base, blur ? base : grey(base), blur, !blur);
    }

    public EraserProcessor(Context context, Bitmap base, Bitmap layer) {
        // A null layer leaves edited transparent and turns restore into a no-op.
        this(context, base, layer, false, false);
    }

    private EraserProcessor(Context context, Bitmap base, Bitmap top, boolean blur, boolean ownTop) {
        super(context);
        this.base = base;
        this.top = top;
        this.blurMode = blur;
        this.ownTop = ownTop;
        // The start matches progress 50: 50 × 600 / 1500 = 20 pixels for width 600.
        bottom = blur ? blur(base, blurRadius(50)) : base;
        edited = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        editCanvas = new Canvas(edited);
        // top is drawn at the origin without scaling.
        if (top != null) editCanvas.drawBitmap(top, 0, 0, null);
    }

    private static Bitmap grey(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(src, 0, 0, p);
        return out;
    }

    private int blurRadius(int progress) {
        // Integer division floors, so width 1000 at progress 1 gives 0, which is raised to 1.
        return Math.max(1, progress * base.getWidth() / 1500);
    }

    /** Three box-blur passes per axis (close to a Gaussian of the given radius). */
    public static Bitmap blur(Bitmap src, int r) {
        int w = src.getWidth(), h = src.getHeight();
        // Rows go from a into b and columns from b back into a, so each pass ends in a.
        int[] a = new int[w * h], b = new int[w * h];
        src.getPixels(a, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // Rows: h lines of w pixels, with neighbours 1 apart.
            box(a, b, h, w, w, 1, r);
            // Columns: w lines of h pixels, with neighbours w apart.
            box(b, a, w, h, 1, w, r);
        }
        return Bitmap.createBitmap(a, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Applies a sliding mean of width 2r+1 to each ARGB channel. Samples past either end repeat
     * the edge pixel, so borders do not darken.
     */
    private static void box(int[] in, int[] out, int lines, int len, int lineStride, int step, int r) {
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int off = l * lineStride;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            // Primes the window for i = 0. With r = 2 the first pixel counts three times.
            for (int i = -r; i <= r; i++) {
                int c = in[off + Math.max(0, Math.min(i, len - 1)) * step];
                // Unsigned shift so alpha stays positive.
                sa += c >>> 24; sr += (c >> 16) & 255; sg += (c >> 8) & 255; sb += c & 255;
            }
            for (int i = 0; i < len; i++) {
                out[off + i * step] = (int) (sa / div) << 24 | (int) (sr / div) << 16 | (int) (sg / div) << 8 | (int) (sb / div);
                // Slides the window: adds the pixel entering at i+r+1 and drops the one leaving at
                // i−r, both clamped.
                int ci = in[off + Math.min(i + r + 1, len - 1) * step], co = in[off + Math.max(i - r, 0) * step];
                sa += (ci >>> 24) - (co >>> 24);
                sr += ((ci >> 16) & 255) - ((co >> 16) & 255);
                sg += ((ci >> 8) & 255) - ((co >> 8) & 255);
                sb += (ci & 255) - (co & 255);
            }
        }
    }

    /**
     * Run before every draw and touch so setter changes and zoom are picked up.
     */
    private void updateMatrix() {
        fit.setScale(scale, scale);
        fit.postTranslate(dx, dy);
        view.set(fit);
        view.postConcat(zoom);
        view.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateMatrix();
        canvas.save();
        canvas.concat(view);
        // Mode 2 skips bottom, so erased areas appear transparent.
        if (mode == 1) canvas.drawBitmap(bottom, 0, 0, paint);
        canvas.drawBitmap(edited, 0, 0, paint);
        canvas.restore();
    }

    private Paint brush() {
        updateMatrix();
        // Dividing by the scale ImageMatrixUtil reads from view keeps the brush's on-screen size
        // steady: 50 at a scale of 2 gives 25 photo pixels.
        float w = strokeWidth / ImageMatrixUtil.getScale(view);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeWidth(w);
        // Hardness 100 gives no feather; hardness 50 at width 20 gives a blur of 5.
        float soft = w * (100 - hardness) / 200f;
        if (soft > 0) p.setMaskFilter(new BlurMaskFilter(soft, BlurMaskFilter.Blur.NORMAL));
        // Restore paints top's pixels back via a shader aligned at the photo origin, with SRC
        // replacing layer pixels. Erase uses DST_OUT, which lowers layer alpha by the brush
        // coverage.
        if (restore) {
            if (top != null) p.setShader(new BitmapShader(top, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // In zoom state, touches move the view and never the layer.
        if (stateZoom) return zoomTouch(e);
        if (restore && top == null) return true;
        float[] p = {e.getX(), e.getY()};
        updateMatrix();
        inverse.mapPoints(p);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot is taken before the first dab, so undo returns to the state before
                // the stroke; past ten, the oldest is recycled.
                undo.add(edited.copy(Bitmap.Config.ARGB_8888, true));
                if (undo.size() > 10) undo.remove(0).recycle();
                editCanvas.drawPoint(p[0], p[1], brush());
                break;
            case MotionEvent.ACTION_MOVE:
                editCanvas.drawLine(lastX, lastY, p[0], p[1], brush());
                break;
            case MotionEvent.ACTION_UP:
                // The listener hears only on lift.
                notifyUndo();
                break;
        }
        lastX = p[0];
        lastY = p[1];
        invalidate();
        return true;
    }

    private boolean zoomTouch(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        float dist = e.getPointerCount() > 1 ? (float) Math.hypot(e.getX(1) - x, e.getY(1) - y) : 0;
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Scales by the distance ratio about the midpoint, so 200 to 220 zooms 1.1 times. It
            // pans only when both events had one finger, which ignores jumps when a finger is
            // added or lifted.
            if (dist > 0 && lastDist > 0) zoom.postScale(dist / lastDist, dist / lastDist, (x + e.getX(1)) / 2, (y + e.getY(1)) / 2);
            else if (dist == 0 && lastDist == 0) zoom.postTranslate(x - lastX, y - lastY);
            invalidate();
        }
        lastX = x;
        lastY = y;
        lastDist = dist;
        return true;
    }

    private void notifyUndo() {
        if (undoListener != null) undoListener.onUndoStateChanged(new UndoState(!undo.isEmpty()));
    }

    public void undo() {
        if (undo.isEmpty()) return;
        edited.recycle();
        // The latest snapshot becomes the live layer, so editCanvas must be rebuilt around it.
        edited = undo.remove(undo.size() - 1);
        editCanvas = new Canvas(edited);
        invalidate();
        notifyUndo();
    }

    public View.OnClickListener getOnUndoClick() {
        return v -> undo();
    }

    public void setOnUndoStateListener(UndoState.Listener listener) {
        undoListener = listener;
    }

    /** The edited layer, base-sized; its alpha is what is left of the layer. */
    public Bitmap getMaskBitmap() {
        // Returns the live instance, which undo swaps for another.
        return edited;
    }

    /** The edited picture: the layer over the (blurred) photo. */
    public Bitmap getOriginalBitmap() {
        Bitmap out = bottom.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(edited, 0, 0, null);
        return out;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public void setStateZoom(boolean stateZoom) {
        this.stateZoom = stateZoom;
    }

    /** Blur level 0..100 of the blurred photo ("blur" mode only). */
    public void setBlurBitmap(int progress) {
        // Outside blur mode, bottom is the caller's base.
        if (!blurMode) return;
        Bitmap old = bottom;
        bottom = blur(base, blurRadius(progress));
        old.recycle();
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void setTranslateX(float dx) {
        this.dx = dx;
        invalidate();
    }

    public void setTranslateY(float dy) {
        this.dy = dy;
        invalidate();
    }

    public void release() {
        edited.recycle();
        for (Bitmap b : undo) b.recycle();
        undo.clear();
        if (bottom != base) bottom.recycle();
        // top belongs to the caller unless it is the grey copy.
        if (ownTop) top.recycle();
    }
}
