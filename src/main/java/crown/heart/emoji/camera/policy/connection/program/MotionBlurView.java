/*
 * Renders a blur effect on a scaled copy of the photo and caches it. render builds an effect
 * bitmap: in mode 0, a box-blurred copy with a soft hole cut at the centre; otherwise, the photo
 * redrawn with shifted or scaled copies. It then lays that effect over a fresh copy of the photo
 * at the fade opacity. Effect setters and touch lifts clear the cache through changed, and
 * getBitmap and onDraw rebuild it on demand.
 */
package crown.heart.emoji.camera.policy.connection.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import crown.heart.emoji.camera.process.invoke.EraserProcessor;

/**
 * Focal (0), motion (1) and radial (2) blur of a photo. getBitmap renders the current effect at
 * once, so it works on a view that is never attached; onDraw shows it through the set matrix.
 * A touch moves the focal and radial centre.
 */
public class MotionBlurView extends View {
    /**
     * Caps n; n − 1 extra copies are drawn.
     */
    private static final int SAMPLES = 12;
    private final Bitmap base;
    private Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private int mode, motionSteps = 25;
    private float blurFocal = 0.0005f, sizeFocal = 75, hardness = 25, fade = 178, motion = 0.25f, angle, radial = 0.05f;
    /**
     * The effect centre, in base pixels.
     */
    private float cx, cy;
    /**
     * A null value means the cache is stale.
     */
    private Bitmap result;

    public MotionBlurView(Context context, Bitmap source, int width, int height) {
        super(context);
        // All rendering and touch coordinates use this copy's size, not the source's.
        base = Bitmap.createScaledBitmap(source, width, height, true);
        cx = width / 2f;
        cy = height / 2f;
    }

    public void setMatrixSetup(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setModeView(int mode) {
        this.mode = mode;
        changed();
    }

    public void setBlurFocal(float v) {
        blurFocal = v;
        changed();
    }

    public void setSizeFocal(float v) {
        sizeFocal = v;
        changed();
    }

    public void setHardness(float v) {
        hardness = v;
        changed();
    }

    /** Opacity 0..255 of the blur over the photo, for all three modes. */
    public void setFadeFocal(float v) {
        fade = v;
        changed();
    }

    public void setMotionBlur(float fraction, int progress) {
        motion = fraction;
        motionSteps = progress;
        changed();
    }

    /** Degrees; the slider spans half of getDistanceMotion. */
    public void setAngleMotion(float v) {
        angle = v;
        changed();
    }

    public float getDistanceMotion() {
        return 720f;
    }

    public void setValueBlurRadius(float v) {
        radial = v;
        changed();
    }

    private void changed() {
        result = null;
        invalidate();
    }

    public Bitmap getBitmap() {
        if (result == null) result = render();
        return result;
    }

    private Bitmap render() {
        int w = base.getWidth(), h = base.getHeight();
        Bitmap fx;
        if (mode == 0) {
            // The radius grows with the longer side, never below 1: 0.0005 × 10 × 1000 = 5 pixels.
            // The copy is needed because a bitmap created from an int array is immutable and
            // cannot back a Canvas.
            fx = EraserProcessor.blur(base, Math.max(1, Math.round(blurFocal * 10 * Math.max(w, h)))).copy(Bitmap.Config.ARGB_8888, true);
            // For example, sizeFocal 75 on a 600-pixel short side gives 75 × 600 / 300 = 150.
            float r = Math.max(1, sizeFocal * Math.min(w, h) / 300f);
            Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The gradient is opaque up to hardness% of the radius, then fades out. DST_OUT
            // removes blurred pixels by that alpha, so the sharp photo shows at the centre. The
            // cap at 99 keeps the middle stop below the last.
            hole.setShader(new RadialGradient(cx, cy, r, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[]{0, Math.min(hardness, 99) / 100f, 1}, Shader.TileMode.CLAMP));
            hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            new Canvas(fx).drawCircle(cx, cy, r, hole);
        } else {
            fx = base.copy(Bitmap.Config.ARGB_8888, true);
            Canvas c = new Canvas(fx);
            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
            // motionSteps is clamped to 2 to 12; 25 becomes 12.
            int n = Math.max(2, Math.min(SAMPLES, motionSteps));
            double a = Math.toRadians(angle);
            // Motion 0.25 on a 1000-pixel long side gives 50, so copies shift from just over −25
            // to +25 along the angle.
            float len = motion * Math.max(w, h) / 5f;
            for (int i = 1; i < n; i++) {
                float t = (float) i / (n - 1);
                Matrix m = new Matrix();
                // Other modes scale each copy about the centre by up to 1 + 2 × radial, which is
                // 1.1 for radial 0.05.
                if (mode == 1) m.setTranslate((float) Math.cos(a) * len * (t - 0.5f), (float) Math.sin(a) * len * (t - 0.5f));
                else m.setScale(1 + radial * 2 * t, 1 + radial * 2 * t, cx, cy);
                // Alpha runs 127, 85, 63, and so on, so later copies weigh less.
                p.setAlpha(255 / (i + 1));
                c.drawBitmap(base, m, p);
            }
        }
        // Fade 0 shows the plain photo, and 255 shows the full effect.
        Bitmap out = base.copy(Bitmap.Config.ARGB_8888, true);
        Paint p = new Paint();
        p.setAlpha((int) fade);
        new Canvas(out).drawBitmap(fx, 0, 0, p);
        fx.recycle();
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(getBitmap(), 0, 0, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float[] p = {e.getX(), e.getY()};
        matrix.invert(inverse);
        inverse.mapPoints(p);
        cx = p[0];
        cy = p[1];
        // Only a lift re-renders; during the move the old result stays on screen.
        if (e.getActionMasked() == MotionEvent.ACTION_UP) changed();
        return true;
    }
}
