/*
 * Keeps the brush size and hardness, the zoom toggle and undo availability in fields, so they
 * survive the view being destroyed and made again, and onCreateView rebuilds the controls from
 * them. Moving a bar updates its field and reports the new value, and releasing a bar reports a
 * touch end. Erase and restore taps switch the selected button, turn zoom off if it is on, and
 * report the mode. Undo state arrives through onUndoStateChanged, which updates the button and
 * passes the state on to the listener.
 */
package brush;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import beauty.picshop.crown.heart.emoji.camera.R;
import undo.UndoState;

/** Brush size and hardness bars, erase / restore / zoom buttons and the undo button. */
public class BrushControlPanel extends Fragment implements UndoState.Listener {
    public interface BrushControlListener extends UndoState.Listener {
        void onSizeTouchEnd();

        void onHardnessTouchEnd();

        void onRestoreMode();

        void onEraseMode();

        void onZoomStateChanged(boolean isStateZoom);

        void onHardnessChanged(int value);

        void onSizeChanged(int value);
    }

    private BrushControlListener listener;
    private View.OnClickListener undoClick;
    /**
     * These start at the values given to newInstance and then follow every bar change.
     */
    private int size, hardness;
    /**
     * shown records that a view has been made once. It tells onCreateView whether to set the bars
     * before or after the change listeners are attached.
     */
    private boolean zoom, canUndo, shown;
    private SeekBar sizeBar, hardnessBar;
    private View erase, restore, zoomButton, undo;

    public static BrushControlPanel newInstance(int size, int hardness) {
        BrushControlPanel panel = new BrushControlPanel();
        panel.size = size;
        panel.hardness = hardness;
        return panel;
    }

    public void setListener(BrushControlListener listener) {
        this.listener = listener;
    }

    /**
     * The handler is stored so that a view made later gets it too, and it is applied now if the
     * view already exists.
     */
    public void setOnUndoClick(View.OnClickListener click) {
        undoClick = click;
        if (undo != null) undo.setOnClickListener(click);
    }

    @Override
    public void onUndoStateChanged(UndoState state) {
        // Kept so that a new view starts with the right enabled state.
        canUndo = state.canUndo;
        if (undo != null) undo.setEnabled(canUndo);
        if (listener != null) listener.onUndoStateChanged(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tools_brush_panel, container, false);
        sizeBar = v.findViewById(R.id.tools_size);
        hardnessBar = v.findViewById(R.id.tools_hardness);
        erase = v.findViewById(R.id.tools_erase);
        restore = v.findViewById(R.id.tools_restore);
        zoomButton = v.findViewById(R.id.tools_zoom);
        undo = v.findViewById(R.id.tools_undo);
        // The first view starts silently at the given values; a view made again (after the other
        // tab) reports them, and FensaZoFragment drops those reports once.
        if (!shown) setBars();
        shown = true;
        sizeBar.setOnSeekBarChangeListener(new Bar(true));
        hardnessBar.setOnSeekBarChangeListener(new Bar(false));
        // This call runs after the listeners are attached, so it reports size and hardness. On the
        // first view the earlier silent call already set the same values, so the bars do not
        // change and nothing is reported.
        setBars();
        // Every new view shows erase as selected, though no mode is reported to the listener.
        erase.setSelected(true);
        erase.setOnClickListener(b -> pick(false));
        restore.setOnClickListener(b -> pick(true));
        zoomButton.setSelected(zoom);
        zoomButton.setOnClickListener(b -> {
            zoom = !zoom;
            zoomButton.setSelected(zoom);
            listener.onZoomStateChanged(zoom);
        });
        undo.setEnabled(canUndo);
        undo.setOnClickListener(undoClick);
        return v;
    }

    private void setBars() {
        sizeBar.setProgress(size);
        hardnessBar.setProgress(hardness);
    }

    private void pick(boolean isRestore) {
        erase.setSelected(!isRestore);
        restore.setSelected(isRestore);
        // Picking a mode turns zoom off through the zoom button's own handler, which reports
        // onZoomStateChanged(false) before the mode is reported.
        if (zoom) zoomButton.performClick();
        if (isRestore) listener.onRestoreMode();
        else listener.onEraseMode();
    }

    private class Bar implements SeekBar.OnSeekBarChangeListener {
        private final boolean isSize;

        Bar(boolean isSize) {
            this.isSize = isSize;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The assignment stores the value and passes it to the listener in one step.
            if (isSize) listener.onSizeChanged(size = progress);
            else listener.onHardnessChanged(hardness = progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isSize) listener.onSizeTouchEnd();
            else listener.onHardnessTouchEnd();
        }
    }
}
