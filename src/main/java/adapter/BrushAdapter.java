/*
 * Binds a list of brush items to rows of a layout the caller picks. Each row's image comes from
 * the item's bitmap, else an asset file, else a file path, else a drawable resource id, and flags
 * show or hide an optional name label and icon. The adapter keeps one selected position and marks
 * that row view with setSelected. Taps report the item and its current position through the
 * listener.
 */
package adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.crown.heart.emoji.camera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import model.BrushItem;

/**
 * The thumbnail list of brushes and overlays. The item layout holds an ImageView brush_image and
 * may hold a TextView brush_name and a view brush_icon; the selected row is setSelected(true).
 */
public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.Holder> {
    private final List<BrushItem> items;
    private final Context context;
    private final int layout;
    /**
     * Labels start hidden and icons shown. When singleSelect is false no row is marked selected,
     * whatever the selected position holds.
     */
    private boolean showLabels, showIcons = true, singleSelect = true;
    /**
     * -1 matches no position, so no row starts selected.
     */
    private int selected = -1;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(BrushItem item, int position);
    }

    public BrushAdapter(List<BrushItem> items, Context context, int layout) {
        this.items = items;
        this.context = context;
        this.layout = layout;
    }

    public BrushAdapter(List<BrushItem> items, Context context, boolean showLabels, int layout) {
        this(items, context, layout);
        this.showLabels = showLabels;
    }

    public void setShowLabels(boolean show) {
        showLabels = show;
    }

    public void setShowIcons(boolean show) {
        showIcons = show;
    }

    public void setSingleSelect(boolean single) {
        singleSelect = single;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setSelectedPosition(int position) {
        selected = position;
        // Every row is rebound, because the row that was selected before must also clear its
        // state.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        BrushItem item = items.get(position);
        // Sources are tried in this order: bitmap, asset path, file path, then a positive resource
        // id. If none applies, a recycled view keeps whatever image it showed last.
        if (item.getBitmap() != null) h.image.setImageBitmap(item.getBitmap());
        else if (item.assetPath != null) {
            try (InputStream in = context.getAssets().open(item.assetPath)) {
                h.image.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // An asset that cannot be opened clears the image instead of leaving a recycled
                // one in place.
                h.image.setImageDrawable(null);
            }
        } else if (item.filePath != null) h.image.setImageBitmap(BitmapFactory.decodeFile(item.filePath));
        else if (item.index > 0) h.image.setImageResource(item.index);
        if (h.name != null) {
            h.name.setVisibility(showLabels ? View.VISIBLE : View.GONE);
            // The label is the last path segment, so "brushes/soft.png" gives "soft.png". A path
            // with no '/' gives lastIndexOf -1 and so keeps the whole string.
            String p = item.assetPath != null ? item.assetPath : item.filePath;
            h.name.setText(p == null ? "" : p.substring(p.lastIndexOf('/') + 1));
        }
        if (h.icon != null) h.icon.setVisibility(showIcons ? View.VISIBLE : View.GONE);
        h.itemView.setSelected(singleSelect && position == selected);
        h.itemView.setOnClickListener(v -> {
            // The position is read at click time, not taken from bind, so it stays right after
            // rows are inserted or removed. Clicks at NO_POSITION are dropped.
            int pos = h.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onClick(items.get(pos), pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final View icon;

        Holder(View v) {
            super(v);
            // name and icon are null when the layout lacks those ids, and bind checks both before
            // use.
            image = v.findViewById(R.id.brush_image);
            name = v.findViewById(R.id.brush_name);
            icon = v.findViewById(R.id.brush_icon);
        }
    }
}
