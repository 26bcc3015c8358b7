package crown.heart.emoji.camera.tools.entity.inter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import colors.ColorItem;
import listener.ColorListener;

/** Round colour swatches; item 0 is the colour-picker entry, which calls the add-click listener. */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<ColorItem> items;
    private final Context context;
    private final ColorListener listener;
    private OnAddClickListener addClickListener;

    public interface OnAddClickListener {
        void onAddClick();
    }

    public ColorAdapter(ArrayList<ColorItem> items, Context context, ColorListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setOnAddClickListener(OnAddClickListener l) {
        addClickListener = l;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        View v = new View(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(size / 6, size / 6, size / 6, size / 6);
        v.setLayoutParams(lp);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorItem item = items.get(position);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        if (position == 0) {
            d.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            d.setColors(new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED});
        } else d.setColor(Color.parseColor(item.getColor()));
        d.setStroke(item.selected ? 6 : 1, Color.WHITE);
        holder.itemView.setBackground(d);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == 0) {
                if (addClickListener != null) addClickListener.onAddClick();
                return;
            }
            for (ColorItem c : items) c.selected = false;
            items.get(pos).selected = true;
            notifyDataSetChanged();
            listener.onColorSelected(pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
