package undo;

/** Whether the eraser has a step to undo; sent from EraserProcessor to the brush panel. */
public class UndoState {
    public final boolean canUndo;

    public UndoState(boolean canUndo) {
        this.canUndo = canUndo;
    }

    public interface Listener {
        void onUndoStateChanged(UndoState state);
    }
}
