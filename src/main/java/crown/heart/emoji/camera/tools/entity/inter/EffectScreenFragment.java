package crown.heart.emoji.camera.tools.entity.inter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import beauty.picshop.crown.heart.emoji.camera.R;

/** A tool screen that previews its effect on the source with one bar (0..100), a back and a save button. */
public abstract class EffectScreenFragment extends Fragment {
    private Bitmap source, result;
    private ImageView preview;
    private SeekBar seek;

    /** The effect of the bar's progress on the source. */
    protected abstract Bitmap apply(Bitmap source, int progress);

    protected abstract void onBack();

    protected abstract void onSave(Bitmap result);

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        render();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_effect, container, false);
        preview = view.findViewById(R.id.screen_preview);
        seek = view.findViewById(R.id.screen_seek);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
        view.findViewById(R.id.screen_back).setOnClickListener(v -> onBack());
        view.findViewById(R.id.screen_save).setOnClickListener(v -> onSave(result));
        render();
        return view;
    }

    protected void render() {
        if (preview == null || source == null) return;
        result = apply(source, seek.getProgress());
        preview.setImageBitmap(result);
    }
}
