/*
 * Inflates a seek bar with a settable maximum and the last known progress. It forwards every
 * progress change to the listener and remembers it, so a view made again puts the bar back where
 * it was. setMax must be called before the view is created to have any effect.
 */
package blurlevel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import beauty.picshop.crown.heart.emoji.camera.R;

/** The blur-level bar of the blur tool (starts at 50, as the blurred photo does). */
public class BlurLevelPanel extends Fragment {
    public interface BlurLevelListener {
        void onBlurLevelChanged(int progress);
    }

    private BlurLevelListener listener;
    private int max = 100, progress = 50;

    public void setMax(int max) {
        this.max = max;
    }

    public void setListener(BlurLevelListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tools_blur_panel, container, false);
        SeekBar bar = v.findViewById(R.id.tools_blur_level);
        bar.setMax(max);
        // Progress is set before the change listener is attached, so restoring it reports nothing.
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                // Changes made by code are reported as well as changes made by the user, because
                // fromUser is not checked.
                listener.onBlurLevelChanged(progress = p);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return v;
    }
}
