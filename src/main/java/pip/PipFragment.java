package pip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import callback.EffectCallback;
import crown.heart.emoji.camera.tools.entity.inter.EffectScreenFragment;

/** Picture in picture: the photo, of the chosen size and in a white frame, over a blurred, enlarged copy of itself. */
public class PipFragment extends EffectScreenFragment {
    private EffectCallback callback;

    public void setCallback(EffectCallback callback) {
        this.callback = callback;
    }

    public void closePip() {
        callback.onDismiss(false);
    }

    @Override
    protected void onBack() {
        closePip();
    }

    @Override
    protected void onSave(Bitmap result) {
        callback.onResult(result);
    }

    @Override
    protected Bitmap apply(Bitmap source, int size) {
        int w = source.getWidth(), h = source.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Blurred by shrinking to 1/16 and stretching back; drawn 1.5 times as large about the centre.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / 16), Math.max(1, h / 16), true);
        canvas.drawBitmap(small, null, new RectF(-w / 4f, -h / 4f, w * 1.25f, h * 1.25f), paint);
        // Progress 0..100 gives the photo 50%..100% of the size.
        float f = (50 + size / 2) / 100f, frame = Math.min(w, h) * 0.02f;
        RectF inner = new RectF(w * (1 - f) / 2, h * (1 - f) / 2, w * (1 + f) / 2, h * (1 + f) / 2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(inner.left - frame, inner.top - frame, inner.right + frame, inner.bottom + frame, paint);
        canvas.drawBitmap(source, null, inner, paint);
        return result;
    }
}
