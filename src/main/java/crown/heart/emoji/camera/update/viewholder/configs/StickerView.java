/*
 * Keeps one sticker's source bitmaps and effect settings, rebuilds the displayed bitmap whenever
 * an effect setting changes, and draws it through a placement matrix, adding a frame and two
 * corner handles while selected. Each effect setter stores its value and calls render, which runs
 * the pixel passes in a fixed order and ends with invalidate; opacity alone lives in the draw
 * paint. The placement matrix is the same object as savedStickerData's canvasMatrix, so touch
 * gestures, rotate and flip change the saved data directly. Touch handling picks a gesture mode
 * when the first finger goes down and applies each move as a post-transform on that matrix.
 */
package crown.heart.emoji.camera.update.viewholder.configs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

import crown.heart.emoji.camera.properties.module.view.StickerData;
import crown.heart.emoji.camera.tools.entity.inter.DecorateView;
import selection.StickerSelectionHelper;

/**
 * An image sticker. One finger moves it, the zoom handle scales and rotates it about its centre,
 * two fingers move, scale and rotate it, the delete handle asks before removing it and a double
 * tap asks the host for a copy. Opacity, blur, motion blur, focal zoom, colour and skew are baked
 * into the bitmap that is shown and exported.
 */
public class StickerView extends DecorateView {
    /**
     * The unrecoloured source: render falls back to it when no colour bitmap is set, and an eraser
     * result replaces it.
     */
    public Bitmap baseBitmap;
    /**
     * Used only to draw the finished bitmap, so its alpha fades the sticker at draw time and
     * leaves the pixels in shown unchanged.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public StickerData savedStickerData = new StickerData();
    /** false while an eraser view on top takes the touches. */
    public boolean touchEnabled = true;
    /**
     * The same object as savedStickerData.canvasMatrix, not a copy; savedStickerData is
     * initialised on an earlier line, which this alias needs.
     */
    private final Matrix matrix = savedStickerData.canvasMatrix;
    /**
     * Identity until applySkew sets it; render draws through it only when it is not identity.
     */
    private final Matrix skew = new Matrix();
    private final Bitmap deleteIcon;
    private final Bitmap zoomIcon;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null means no recolouring; setColorBitmap stores null when it is given the base bitmap
     * itself.
     */
    private Bitmap colorBitmap;
    /**
     * The output of render, and what onDraw, the hit-test and the handle positions use, so its
     * size sets the sticker's bounds.
     */
    private Bitmap shown;
    /**
     * Only stored for the caller; it is reset to 0 when the colour bitmap goes back to the base.
     */
    private int colorIndex;
    /**
     * Box blur radius in pixels; 0 skips that pass.
     */
    private int blurRadius;
    /**
     * Edge feather, 0..100; 0 skips that pass.
     */
    private int sizeBlur;
    /**
     * Focal zoom point in percent of width and height; when both are zero the pass is skipped.
     */
    private int focalH;
    private int focalV;
    /**
     * Motion blur length in samples and its direction in degrees; distances below 1 skip the pass.
     */
    private float motionDistance;
    private float motionAngle;
    /**
     * When set, hides the frame and handles and makes onTouchEvent refuse every touch.
     */
    private boolean frozen;
    private StickerEditModeListener editListener;
    private StickerSelectionHelper.OnSelectedListener selectedListener;
    /**
     * Gesture for the current touch: 0 none, 1 drag, 2 zoom handle, 3 two-finger pinch.
     */
    private int mode;
    /**
     * Set once a finger strays more than 10 px from the down point, or when a second finger lands,
     * so the release is not taken as a tap.
     */
    private boolean moved;
    private float downX, downY, lastX, lastY, lastDist, lastAngle;
    /**
     * Event time of the previous single tap, or 0 after a double tap has been used.
     */
    private long lastTap;

    /**
     * onEditModeEnter fires on every touch-down that selects the sticker; onStickerCreate gets the
     * shown bitmap and a copy of the placement on a double tap.
     */
    public interface StickerEditModeListener {
        void onEditModeExit(StickerView view);

        void onEditModeEnter(StickerView view);

        void onStickerCreate(Bitmap bitmap, Matrix matrix);
    }

    /**
     * A null matrix leaves the placement at identity, so the bitmap sits at the view's top-left at
     * its own pixel size. The frame stroke is 2 dp wide, and render runs last so that shown exists
     * before any draw or hit-test.
     */
    public StickerView(Context context, Bitmap bitmap, Matrix matrix, Bitmap deleteIcon, Bitmap zoomIcon, String id, String filePath) {
        super(context);
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        baseBitmap = bitmap;
        if (matrix != null) this.matrix.set(matrix);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
        render();
    }

    /**
     * Delegates, passing the index as its decimal string.
     */
    public StickerView(Context context, Bitmap bitmap, Matrix matrix, Bitmap deleteIcon, Bitmap zoomIcon, int index, String filePath) {
        this(context, bitmap, matrix, deleteIcon, zoomIcon, String.valueOf(index), filePath);
    }

    public void setStickerViewEditModeListener(StickerEditModeListener listener) {
        editListener = listener;
    }

    public void setTextAndStickerSelectedListener(StickerSelectionHelper.OnSelectedListener listener) {
        selectedListener = listener;
    }

    public void setViewSelected(boolean selected) {
        setSelected(selected);
        invalidate();
    }

    @Override
    public void setDecorateViewSelected(boolean selected) {
        setViewSelected(selected);
    }

    /**
     * Copies the values of m, so later changes to m do not move the sticker.
     */
    public void setCanvasMatrix(Matrix m) {
        matrix.set(m);
        invalidate();
    }

    @Override
    public void setMatrix(MyMatrix m) {
        savedStickerData.follow(m);
        invalidate();
    }

    @Override
    public BaseData getData() {
        return savedStickerData;
    }

    /** A copy of the placement, for export. */
    public StickerData getStickerData() {
        // set copies the values, so moving the sticker afterwards leaves the returned data
        // unchanged.
        StickerData data = new StickerData();
        data.canvasMatrix.set(matrix);
        return data;
    }

    public Bitmap getSavedStickerBitmap() {
        return shown;
    }

    /** The sticker's bitmap before blur and skew: the recoloured one, or else the base. */
    public Bitmap getColorBitmap() {
        return colorBitmap != null ? colorBitmap : baseBitmap;
    }

    public void setColorBitmap(Bitmap bitmap) {
        // Passing back the base bitmap clears the recolouring and its index; any other bitmap
        // becomes the new render source. Either way render rebuilds shown with the current blur
        // and skew.
        colorBitmap = bitmap == baseBitmap ? null : bitmap;
        if (colorBitmap == null) colorIndex = 0;
        render();
    }

    public void setColorStickerIndex(int index) {
        colorIndex = index;
    }

    public int getColorStickerIndex() {
        return colorIndex;
    }

    /** The eraser's result. */
    public void setBitmapSticker(Bitmap bitmap) {
        // Order matters: baseBitmap is set first, so the setColorBitmap call below sees the same
        // object, drops any colour bitmap and resets the index to 0.
        baseBitmap = bitmap;
        setColorBitmap(bitmap);
    }

    /** The skew result, which already carries the blur and colour. */
    public void setStickerSource(Bitmap bitmap) {
        // Blur, motion blur and focal zoom are cleared so render does not apply them a second time
        // to this bitmap; the edge feather and skew matrix are left as they are.
        blurRadius = 0;
        motionDistance = 0;
        focalH = focalV = 0;
        setBitmapSticker(bitmap);
    }

    /** Skews by (kx, ky) and rotates by degrees about (px, py) in the bitmap; all zero is none. */
    public void applySkew(float kx, float ky, int px, int py, int degrees) {
        // setSkew replaces any earlier skew instead of adding to it, and the rotation about the
        // same pivot is then appended. Example: kx 0.2 with pivot (100, 0) moves a point at y 50
        // right by 0.2 * 50 = 10 px.
        skew.setSkew(kx, ky, px, py);
        skew.postRotate(degrees, px, py);
        render();
    }

    public void setBitmapAlpha(int alpha) {
        // Only the draw paint changes and shown is not rebuilt, so no render is needed.
        paint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return paint.getAlpha();
    }

    public void setBlurSticker(int radius) {
        blurRadius = radius;
        render();
    }

    public int getBlurSticker() {
        return blurRadius;
    }

    /** Feathers the edges over progress 0..100 of a quarter of the shorter side. */
    public void setSizeBlur(int progress) {
        sizeBlur = progress;
        render();
    }

    public void setMotionBlur(float distance, float angle) {
        motionDistance = distance;
        motionAngle = angle;
        render();
    }

    public float getMotionBlurDistance() {
        return motionDistance;
    }

    public float getMotionBlurAngle() {
        return motionAngle;
    }

    /** Zoom blur towards a point at these percentages of the width and height; 0,0 is none. */
    public void setFocalZoom(int horizontal, int vertical) {
        focalH = horizontal;
        focalV = vertical;
        render();
    }

    public int getFocalZoomHorizontal() {
        return focalH;
    }

    public int getFocalZoomVertical() {
        return focalV;
    }

    public void saveState() {
        render();
    }

    public void refresh() {
        render();
    }

    public void freeze() {
        frozen = true;
        invalidate();
    }

    public void unfreeze() {
        frozen = false;
        invalidate();
    }

    public void rotate(float degrees) {
        float[] c = center();
        // Turns the sticker about the centre of shown as mapped on screen, so it spins in place.
        matrix.postRotate(degrees, c[0], c[1]);
        invalidate();
    }

    public void flip() {
        float[] c = center();
        // A negative x scale about the on-screen centre mirrors the sticker across the vertical
        // screen line through that centre.
        matrix.postScale(-1f, 1f, c[0], c[1]);
        invalidate();
    }

    private void render() {
        Bitmap src = getColorBitmap();
        int w = src.getWidth(), h = src.getHeight();
        // Works on one packed ARGB int per pixel; each pass returns a new array of the same size.
        int[] p = new int[w * h];
        src.getPixels(p, 0, w, 0, 0, w, h);
        if (sizeBlur > 0) {
            // f is the feather width in pixels. Example: a 200 x 100 bitmap at 50 gives f = 0.5 *
            // 100 / 4 = 12.5, so a pixel 5 px from the nearest edge keeps 5 / 12.5 = 40% of its
            // alpha, and edge pixels become transparent.
            float f = sizeBlur / 100f * Math.min(w, h) / 4f;
            for (int i = 0; i < p.length; i++) {
                int x = i % w, y = i / w;
                // Distance to the nearest of the four edges; only the alpha byte is scaled and the
                // colour bits stay.
                float d = Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y));
                if (d < f) p[i] = ((int) ((p[i] >>> 24) * d / f) << 24) | (p[i] & 0xFFFFFF);
            }
        }
        if (blurRadius > 0) {
            // A separable box blur, horizontal then vertical, each with 2 * radius + 1 samples;
            // for example radius 3 averages 7 pixels in each direction.
            p = smear(p, w, h, 1, 0, 2 * blurRadius, 0, 0, 0);
            p = smear(p, w, h, 0, 1, 2 * blurRadius, 0, 0, 0);
        }
        if (motionDistance >= 1) {
            double a = Math.toRadians(motionAngle);
            // Samples are spread along the angle's unit vector; the cast truncates, so a distance
            // of 1.5 gives 2 samples half a pixel to either side, each rounded.
            p = smear(p, w, h, (float) Math.cos(a), (float) Math.sin(a), (int) motionDistance, 0, 0, 0);
        }
        if (focalH != 0 || focalV != 0) {
            // Seventeen samples along the line to the focus, covering a quarter of its length and
            // centred on the pixel. Example: a focus at 50% of a 200 px width is x 100; a pixel at
            // x 20 steps 80 * 0.25 / 16 = 1.25 px and samples from x 10 to x 30, while the focus
            // pixel stays sharp.
            p = smear(p, w, h, 0, 0, 16, w * focalH / 100f, h * focalV / 100f, 0.25f);
        }
        // A new bitmap on every call, so a reference from getSavedStickerBitmap keeps showing the
        // earlier result.
        shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        shown.setPixels(p, 0, w, 0, 0, w, h);
        if (!skew.isIdentity()) {
            // The skewed result keeps the source size, so anything the skew pushes outside w x h
            // is clipped.
            Bitmap skewed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            new Canvas(skewed).drawBitmap(shown, skew, new Paint(Paint.FILTER_BITMAP_FLAG));
            shown = skewed;
        }
        invalidate();
    }

    /**
     * Averages n + 1 samples centred on each pixel, spaced by (sx, sy), or with zoom > 0 spaced
     * along the line to the focus (fx, fy) over zoom of its length. Outside the bitmap counts as
     * transparent; colours are weighted by alpha.
     */
    static int[] smear(int[] p, int w, int h, float sx, float sy, int n, float fx, float fy, float zoom) {
        int[] out = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // With zoom, the step depends on each pixel's distance to the focus; without it,
                // the fixed step (sx, sy) applies everywhere.
                float dx = zoom > 0 ? (fx - x) * zoom / n : sx;
                float dy = zoom > 0 ? (fy - y) * zoom / n : sy;
                long a = 0, r = 0, g = 0, b = 0;
                for (int k = 0; k <= n; k++) {
                    // Offsets run from -n/2 to +n/2 steps around the pixel and are rounded to the
                    // nearest pixel; an even n includes the pixel itself as the centre sample.
                    int xx = Math.round(x + (k - n / 2f) * dx), yy = Math.round(y + (k - n / 2f) * dy);
                    // Skipped samples add nothing but still count in the n + 1 divisor for alpha,
                    // which is how the edges fade.
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                    int c = p[yy * w + xx], ca = c >>> 24;
                    a += ca;
                    // Colours are multiplied by their alpha here and divided by the alpha sum
                    // below, so transparent neighbours do not darken the result.
                    r += ((c >> 16) & 255) * ca;
                    g += ((c >> 8) & 255) * ca;
                    b += (c & 255) * ca;
                }
                // If every sample is transparent the pixel is 0, which avoids dividing by zero.
                // Example: 7 samples, 3 opaque red and 4 outside, give alpha 3 * 255 / 7 = 109
                // with full red.
                out[y * w + x] = a == 0 ? 0 : (int) (a / (n + 1)) << 24 | (int) (r / a) << 16 | (int) (g / a) << 8 | (int) (b / a);
            }
        }
        return out;
    }

    /**
     * Ten floats: the four corners clockwise from top-left, then the centre, all mapped to view
     * coordinates through the placement.
     */
    private float[] corners() {
        float w = shown.getWidth(), h = shown.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        matrix.mapPoints(pts);
        return pts;
    }

    private float[] center() {
        float[] c = corners();
        return new float[]{c[8], c[9]};
    }

    private float handleRadius() {
        // 24 dp: icons are drawn in a 48 dp square on their corner, and the same radius is the
        // touch target.
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Maps the touch back into bitmap pixels through the inverse placement, so a rotated,
        // scaled or mirrored sticker is hit only inside its actual outline.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= shown.getWidth() && pt[1] <= shown.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn even when frozen; only the frame and handles are left out.
        canvas.drawBitmap(shown, matrix, paint);
        if (!isSelected() || frozen) return;
        float[] c = corners();
        // Four edges for i = 0, 2, 4, 6; the modulo joins the last corner back to the first.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
        }
        // Delete sits at the top-left corner and zoom at the bottom-right; onTouchEvent tests the
        // same two points.
        drawIcon(canvas, deleteIcon, c[0], c[1]);
        drawIcon(canvas, zoomIcon, c[4], c[5]);
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        float r = handleRadius();
        // With a null icon that handle is not drawn, but its touch area still responds.
        if (icon != null) canvas.drawBitmap(icon, null, new RectF(x - r, y - r, x + r, y + r), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false lets the touch fall to views underneath.
        if (frozen || !touchEnabled) return false;
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                float r = handleRadius();
                mode = 0;
                // The handles respond only while selected, and delete is tested before zoom, so
                // where the two overlap delete wins.
                if (isSelected() && Math.hypot(x - c[0], y - c[1]) <= r) {
                    showDeleteDialog(getContext(), this, editListener);
                    return true;
                }
                // A touch outside the outline returns false without selecting, so a sticker below
                // can take it.
                if (isSelected() && Math.hypot(x - c[4], y - c[5]) <= r) mode = 2;
                else if (containsPoint(x, y)) mode = 1;
                else return false;
                // downX/Y anchor the 10 px tap threshold; lastX/Y are the reference for each move.
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                setViewSelected(true);
                if (selectedListener != null) selectedListener.onSelected(this);
                if (editListener != null) editListener.onEditModeEnter(this);
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch, with a baseline of midpoint, distance and
                // angle between pointers 0 and 1; a third finger leaves the baseline alone.
                if (e.getPointerCount() == 2) {
                    mode = 3;
                    // A pinch never counts as a tap.
                    moved = true;
                    lastX = (e.getX(0) + e.getX(1)) / 2;
                    lastY = (e.getY(0) + e.getY(1)) / 2;
                    lastDist = (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
                    lastAngle = (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from the first finger's down point, in every mode.
                if (Math.hypot(x - downX, y - downY) > 10) moved = true;
                if (mode == 1) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == 2) {
                    float[] c = center();
                    // Scale is the ratio of the finger's distance from the centre now to its
                    // distance before, and the rotation is the change in its direction. Example:
                    // centre (100, 100), finger moving from (150, 100) to (200, 100) scales by 2
                    // and rotates 0 degrees.
                    double d0 = Math.hypot(lastX - c[0], lastY - c[1]), d1 = Math.hypot(x - c[0], y - c[1]);
                    // A previous point exactly on the centre would divide by zero, so that move is
                    // skipped.
                    if (d0 > 0) {
                        matrix.postScale((float) (d1 / d0), (float) (d1 / d0), c[0], c[1]);
                        matrix.postRotate((float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0])), c[0], c[1]);
                    }
                } else if (mode == 3 && e.getPointerCount() >= 2) {
                    float mx = (e.getX(0) + e.getX(1)) / 2, my = (e.getY(0) + e.getY(1)) / 2;
                    float d = (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
                    float a = (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
                    // Translating by the midpoint shift first, then scaling and rotating about the
                    // new midpoint, keeps the content under the fingers following them.
                    matrix.postTranslate(mx - lastX, my - lastY);
                    if (lastDist > 0) matrix.postScale(d / lastDist, d / lastDist, mx, my);
                    matrix.postRotate(a - lastAngle, mx, my);
                    lastDist = d;
                    lastAngle = a;
                    // The midpoint becomes the reference stored below for the next move.
                    x = mx;
                    y = my;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture; the remaining finger moves nothing until
                // a new touch-down.
                mode = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an unmoved release in drag mode counts as a tap; handle touches never do.
                if (mode == 1 && !moved) {
                    // Two tap releases less than 300 ms apart ask the host for a copy, passing a
                    // separate matrix so the new sticker does not share this placement.
                    boolean second = e.getEventTime() - lastTap < 300;
                    if (second && editListener != null) editListener.onStickerCreate(shown, new Matrix(matrix));
                    // Clearing lastTap after a double tap keeps a third quick tap from counting as
                    // another double.
                    lastTap = second ? 0 : e.getEventTime();
                }
                mode = 0;
                // touchUpListener is inherited; it receives the saved data on every release or
                // cancel.
                if (touchUpListener != null) touchUpListener.onTouchUp(getData());
                return true;
        }
        return true;
    }
}
