/*
 * Shows each colour as a round swatch built in code and outlines the one whose 1-based index
 * equals selectedIndex. A tap stores the tapped index, rebinds every row so the outline moves, and
 * sends the index with its zero-based position to the listener, which must be set before the first
 * tap.
 */
package haircolor;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.crown.heart.emoji.camera.R;

/**
 * A row of colour swatches. A tap reports the swatch's index counted from 1 (0 means none) and
 * highlights it.
 */
public class HairColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final int[] colors;
    private ColorListener listener;
    private int selectedIndex;

    public interface ColorListener {
        void onHairColorSelected(int color);

        void onHairColorIndexChanged(int index, int colorIndex);
    }

    public HairColorAdapter(Context context, RecyclerView recyclerView, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setColorListener(ColorListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Swatches are plain views sized from a dimension, with a sixth of that size as margin on
        // every side.
        int size = context.getResources().getDimensionPixelSize(R.dimen.stickers_swatch_size);
        View view = new View(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(size / 6, size / 6, size / 6, size / 6);
        view.setLayoutParams(lp);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(colors[position]);
        // A 6 px white ring marks the selection; index 0 matches no position, so nothing is
        // outlined.
        if (position + 1 == selectedIndex) swatch.setStroke(6, 0xFFFFFFFF);
        holder.itemView.setBackground(swatch);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not at bind time, so it stays correct if
            // rows have moved since binding.
            int index = holder.getAdapterPosition() + 1;
            setSelectedIndex(index);
            listener.onHairColorIndexChanged(index, index - 1);
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }
}
