package glitch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import java.util.Random;

import beauty.picshop.crown.heart.emoji.camera.R;
import callback.EffectCallback;

/** Glitch: the red and blue channels shifted apart and some horizontal slices displaced, by the chosen strength. */
public class GlitchFragment extends Fragment {
    private EffectCallback callback;
    private Bitmap source, result;
    private ImageView preview;
    private SeekBar strength;

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        render();
    }

    public void setCallback(EffectCallback callback) {
        this.callback = callback;
    }

    public void closeGlitch() {
        callback.onDismiss(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_effect, container, false);
        preview = view.findViewById(R.id.screen_preview);
        strength = view.findViewById(R.id.screen_seek);
        strength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
        view.findViewById(R.id.screen_back).setOnClickListener(v -> closeGlitch());
        view.findViewById(R.id.screen_save).setOnClickListener(v -> callback.onResult(result));
        render();
        return view;
    }

    private void render() {
        if (preview == null || source == null) return;
        int w = source.getWidth(), h = source.getHeight();
        int shift = strength.getProgress() * w / 400;
        int band = Math.max(1, h / 16);
        int[] in = new int[w * h], out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        // The same seed gives the same slices for every strength of one picture.
        Random random = new Random(w * 31L + h);
        int slice = 0;
        for (int y = 0; y < h; y++) {
            if (y % band == 0) slice = random.nextInt(3) == 0 ? random.nextInt(2 * shift + 1) - shift : 0;
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int red = in[row + Math.max(0, Math.min(w - 1, x + slice + shift))];
                int green = in[row + Math.max(0, Math.min(w - 1, x + slice))];
                int blue = in[row + Math.max(0, Math.min(w - 1, x + slice - shift))];
                out[row + x] = (green & 0xFF00FF00) | (red & 0x00FF0000) | (blue & 0x000000FF);
            }
        }
        result = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        preview.setImageBitmap(result);
    }
}
