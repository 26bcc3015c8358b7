package crown.heart.emoji.camera.tools.entity.inter;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import beauty.picshop.crown.heart.emoji.camera.R;

/** Puts a border of the chosen width and colour around the picture. */
public class BorderFragment extends Fragment {
    private BorderCallback callback;
    private Bitmap source, result;
    private ImageView preview;
    private SeekBar width;
    private int color;

    public interface BorderCallback {
        void onSaveBitmap(Bitmap bitmap);

        void onDismiss(boolean isPreview);
    }

    public static BorderFragment newInstance() {
        return new BorderFragment();
    }

    public void setCallback(BorderCallback callback) {
        this.callback = callback;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        render();
    }

    public void closeBorder() {
        callback.onDismiss(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_effect, container, false);
        preview = view.findViewById(R.id.screen_preview);
        width = view.findViewById(R.id.screen_seek);
        width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
        LinearLayout swatches = view.findViewById(R.id.screen_colors);
        swatches.setVisibility(View.VISIBLE);
        TypedArray colors = getResources().obtainTypedArray(R.array.screens_border_colors);
        color = colors.getColor(0, 0);
        for (int i = 0; i < colors.length(); i++) {
            int c = colors.getColor(i, 0);
            View swatch = new View(getContext());
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(v -> {
                color = c;
                render();
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        colors.recycle();
        view.findViewById(R.id.screen_back).setOnClickListener(v -> closeBorder());
        view.findViewById(R.id.screen_save).setOnClickListener(v -> callback.onSaveBitmap(result));
        render();
        return view;
    }

    private void render() {
        if (preview == null || source == null) return;
        // Progress 0..100 gives a border of 0..25% of the shorter side.
        int border = width.getProgress() * Math.min(source.getWidth(), source.getHeight()) / 400;
        result = Bitmap.createBitmap(source.getWidth() + 2 * border, source.getHeight() + 2 * border, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(source, border, border, null);
        preview.setImageBitmap(result);
    }
}
