/*
 * Shows one image per filter selection and colours the selected row red_main and every other row
 * main_title_background. A tap stores its position as the selection, rebinds all rows, and then
 * passes the item, its filter and the position to the listener.
 */
package beautylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import beauty.picshop.crown.heart.emoji.camera.R;
import listener.OnFilterClickListener;
import selection.FilterSelection;

/**
 * The beauty-filter thumbnails; a tap selects the row and reports it. -1 means no row selected.
 */
public class BeautyAdapter extends RecyclerView.Adapter<BeautyAdapter.Holder> {
    private final List<FilterSelection> items;
    private final Context context;
    private final OnFilterClickListener listener;
    private int selectedPosition = -1;

    public BeautyAdapter(List<FilterSelection> items, Context context, OnFilterClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_filter_fragment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.image.setImageBitmap(items.get(position).bitmap);
        // The background is set on every bind, so recycled rows drop an earlier highlight.
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.color.red_main : R.color.main_title_background);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // The selection is updated before the listener runs, so getSelectedPosition already
            // returns the tapped row inside the callback.
            setSelectedPosition(pos);
            listener.onFilterClick(items.get(pos), items.get(pos).filter, pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.filter_image);
        }
    }
}
