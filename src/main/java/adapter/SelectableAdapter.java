package adapter;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView adapter whose rows can be selected. */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Forgets the selected row. */
    public abstract void clearSelection();
}
