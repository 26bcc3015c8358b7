package pip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import beauty.picshop.crown.heart.emoji.camera.R;
import callback.EffectCallback;

/** Picture in picture: the photo, of the chosen size and in a white frame, over a blurred, enlarged copy of itself. */
public class PipFragment extends Fragment {
    private EffectCallback callback;
    private Bitmap source, result;
    private ImageView preview;
    private SeekBar size;

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        render();
    }

    public void setCallback(EffectCallback callback) {
        this.callback = callback;
    }

    public void closePip() {
        callback.onDismiss(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_effect, container, false);
        preview = view.findViewById(R.id.screen_preview);
        size = view.findViewById(R.id.screen_seek);
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                render();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.screen_back).setOnClickListener(v -> closePip());
        view.findViewById(R.id.screen_save).setOnClickListener(v -> callback.onResult(result));
        render();
        return view;
    }

    private void render() {
        if (preview == null || source == null) return;
        int w = source.getWidth(), h = source.getHeight();
        result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Blurred by shrinking to 1/16 and stretching back; drawn 1.5 times as large about the centre.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / 16), Math.max(1, h / 16), true);
        canvas.drawBitmap(small, null, new RectF(-w / 4f, -h / 4f, w * 1.25f, h * 1.25f), paint);
        // Progress 0..100 gives the photo 50%..100% of the size.
        float f = (50 + size.getProgress() / 2) / 100f, frame = Math.min(w, h) * 0.02f;
        RectF inner = new RectF(w * (1 - f) / 2, h * (1 - f) / 2, w * (1 + f) / 2, h * (1 + f) / 2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(inner.left - frame, inner.top - frame, inner.right + frame, inner.bottom + frame, paint);
        canvas.drawBitmap(source, null, inner, paint);
        preview.setImageBitmap(result);
    }
}
