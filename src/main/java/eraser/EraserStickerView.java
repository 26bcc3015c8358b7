/*
 * Edits a mutable copy of a sticker's colour bitmap by stamping soft round dabs in bitmap
 * coordinates, and draws that copy through a snapshot of the sticker's placement plus its own
 * pan-and-zoom matrix. Each touch-down in a painting mode first saves a copy of the bitmap on the
 * undo list, and each move then fills the path from the last point to the current one with evenly
 * spaced dabs. Undo and redo swap whole bitmaps between two lists and report availability to the
 * listener. Pan and zoom also move an optional host matrix, which commit restores.
 */
package eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import crown.heart.emoji.camera.update.viewholder.configs.StickerView;

/**
 * Erases a copy of a sticker's bitmap where it lies on screen. Mode 2 erases, 3 paints the
 * original back, 4 pans and zooms (with the photo). Size is the brush diameter in bitmap pixels,
 * hardness 0..100 the share of the radius that is solid. Every stroke can be undone and redone.
 * While it is open it holds the sticker's opacity and hides the sticker.
 */
public class EraserStickerView extends View {
    private final StickerView sticker;
    /**
     * The sticker's colour bitmap as it was on opening; paint-back mode draws from it, and this
     * class only reads it.
     */
    private final Bitmap original;
    /**
     * The edited copy; undo and redo replace this reference, so an earlier getSourceBitmap result
     * keeps the old object.
     */
    private Bitmap bitmap;
    /**
     * Bound to bitmap again on each touch-down, since undo or redo may have swapped the bitmap
     * since the last stroke.
     */
    private Canvas canvas;
    /**
     * A snapshot of the sticker's placement taken at construction; moving the sticker later does
     * not move this view.
     */
    private final Matrix matrix;
    /**
     * Extra pan and zoom in view coordinates, applied after the placement.
     */
    private final Matrix zoom = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds at most 10 earlier bitmaps, dropping the oldest first.
     */
    private final ArrayList<Bitmap> undo = new ArrayList<>();
    private final ArrayList<Bitmap> redo = new ArrayList<>();
    private UndoRedoListener listener;
    private Matrix pipMatrix;
    private Matrix pipSaved;
    private View pipView;
    /**
     * Defaults: erase, a 50 px brush and a half-hard edge.
     */
    private int mode = 2;
    private int size = 50;
    private int hardness = 50;
    private float lastX, lastY, lastDist;

    public interface UndoRedoListener {
        void onRedoAvailable();

        void onRedoUnavailable();

        void onUndoAvailable();

        void onUndoUnavailable();
    }

    public EraserStickerView(Context context, StickerView sticker) {
        super(context);
        this.sticker = sticker;
        original = sticker.getColorBitmap();
        bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        matrix = sticker.getStickerData().canvasMatrix;
    }

    public void setBitmapAlpha(int alpha) {
        paint.setAlpha(alpha);
        // The sticker is hidden by fading its paint to zero, not removed.
        sticker.setBitmapAlpha(0);
        invalidate();
    }

    public int getBitmapAlpha() {
        return paint.getAlpha();
    }

    public void setUndoRedoStateChangeListener(UndoRedoListener listener) {
        this.listener = listener;
    }

    public void setPipMatrix(Matrix pipMatrix) {
        this.pipMatrix = pipMatrix;
        // A copy of the host matrix as given, which commit restores.
        pipSaved = new Matrix(pipMatrix);
    }

    public void setPipView(View pipView) {
        this.pipView = pipView;
    }

    public void setSizeEraser(int size) {
        this.size = size;
    }

    public int getSizeEraser() {
        return size;
    }

    public void setHardnessEraser(int hardness) {
        this.hardness = hardness;
    }

    public int getHardness() {
        return hardness;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Bitmap getSourceBitmap() {
        return bitmap;
    }

    /** Ends the session: the photo goes back to where it was and the history is dropped. */
    public void commit() {
        if (pipMatrix != null) pipMatrix.set(pipSaved);
        if (pipView != null) pipView.invalidate();
        undo.clear();
        redo.clear();
    }

    public void undo() {
        step(undo, redo);
    }

    public void redo() {
        step(redo, undo);
    }

    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) return;
        // The current bitmap goes to the other list before the swap, so undo followed by redo
        // returns the same object.
        to.add(bitmap);
        bitmap = from.remove(from.size() - 1);
        notifyState();
        invalidate();
    }

    private void notifyState() {
        if (listener == null) return;
        if (undo.isEmpty()) listener.onUndoUnavailable();
        else listener.onUndoAvailable();
        if (redo.isEmpty()) listener.onRedoUnavailable();
        else listener.onRedoAvailable();
    }

    private Matrix viewMatrix() {
        // Placement first, then zoom, the order both onDraw and toBitmap rely on.
        Matrix m = new Matrix(matrix);
        m.postConcat(zoom);
        return m;
    }

    @Override
    protected void onDraw(Canvas c) {
        c.drawBitmap(bitmap, viewMatrix(), paint);
    }

    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Inverting the whole view matrix turns screen points into bitmap pixels, so the brush
        // size stays in bitmap pixels at any zoom.
        viewMatrix().invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt;
    }

    private void dab(float x, float y) {
        // Example: size 50 and hardness 50 give radius 25, solid out to 12.5 px and fading to
        // transparent at 25 px; hardness above 99 is treated as 99.
        float r = Math.max(1f, size / 2f);
        Shader soft = new RadialGradient(x, y, r, new int[]{0xFF000000, 0xFF000000, 0},
                new float[]{0f, Math.min(hardness, 99) / 100f, 1f}, Shader.TileMode.CLAMP);
        if (mode == 2) {
            // DST_OUT removes alpha from the bitmap in proportion to the brush's alpha.
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            brush.setShader(soft);
        } else {
            brush.setXfermode(null);
            // Every other mode draws the original's pixels masked by the soft gradient, restoring
            // them; the shader lines up because the canvas draws straight into the bitmap, which
            // has the original's size.
            brush.setShader(new ComposeShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP), soft, PorterDuff.Mode.DST_IN));
        }
        canvas.drawCircle(x, y, r, brush);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        int action = e.getActionMasked();
        // Pan and zoom mode never touches the bitmap or the undo history.
        if (mode == 4) {
            Matrix delta = new Matrix();
            if (e.getPointerCount() >= 2) {
                x = (e.getX(0) + e.getX(1)) / 2;
                y = (e.getY(0) + e.getY(1)) / 2;
                float d = (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
                if (action == MotionEvent.ACTION_MOVE && lastDist > 0) delta.postScale(d / lastDist, d / lastDist, x, y);
                // Stored on every two-finger event, so the first move after the second finger
                // lands has a baseline.
                lastDist = d;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                delta.postTranslate(x - lastX, y - lastY);
                // The same delta goes to the host's photo matrix, so the photo stays aligned with
                // the sticker.
                zoom.postConcat(delta);
                if (pipMatrix != null) pipMatrix.postConcat(delta);
                if (pipView != null) pipView.invalidate();
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // The snapshot is taken before the first dab, so one undo removes the whole stroke;
            // starting a stroke also empties redo.
            undo.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
            if (undo.size() > 10) undo.remove(0);
            redo.clear();
            notifyState();
            canvas = new Canvas(bitmap);
            float[] pt = toBitmap(x, y);
            dab(pt[0], pt[1]);
        } else if (action == MotionEvent.ACTION_MOVE && canvas != null) {
            float[] from = toBitmap(lastX, lastY), to = toBitmap(x, y);
            float len = (float) Math.hypot(to[0] - from[0], to[1] - from[1]);
            // Dabs are spaced an eighth of the brush size apart, at least 1 px. Example: size 40
            // and a 23 px move give n = ceil(23 / 5) = 5 dabs, 4.6 px apart.
            int n = (int) Math.ceil(len / Math.max(1f, size / 8f));
            for (int i = 1; i <= n; i++) {
                dab(from[0] + (to[0] - from[0]) * i / n, from[1] + (to[1] - from[1]) * i / n);
            }
        }
        // Updated in every mode; in pan mode with two fingers it holds the midpoint.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
