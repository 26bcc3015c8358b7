/*
 * RecyclerView adapter that shows a strip of drawable icons from an int array, highlights one
 * selected row with a background color and reports taps to a SelectionListener. On each tap the
 * listener gets either the tapped position or the value stored there, depending on useValues. The
 * same flag makes each view holder center-crop its icon. onAttachedToRecyclerView stores the list
 * so that onClick can map a tapped view back to its position, so the adapter must be attached
 * before clicks arrive.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import adapter.SelectableAdapter;
import beauty.picshop.crown.heart.emoji.camera.R;

@SuppressLint("InflateParams")
public class ImageOptionAdapter extends SelectableAdapter<ImageOptionAdapter.ImageOptionViewHolder> implements View.OnClickListener{

    RecyclerView recyclerView;
    public int[] values;
    boolean useValues = false;
    /**
     * Starts at 0 as an int default, so the first row is highlighted before any tap; -1 after
     * clearSelection matches no row.
     */
    public int selectedPosition;
    SelectionListener listener;
    int normalColor, selectedColor;
    View selectedView;

    /**
     * Keeps the caller's array by reference; setValues later replaces it without sending any
     * change notification.
     */
    public ImageOptionAdapter(int[] values, ImageOptionAdapter.SelectionListener listener, int normalColor, int selectedColor, boolean useValues, boolean fitCenter) {
        this.values = values;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.useValues = useValues;
    }

    @Override
    public int getItemCount() {
        return values.length;
    }

    /**
     * Only resets state; rows already drawn keep their highlight until they are rebound.
     */
    @Override
    public void clearSelection() {
        selectedView = null;
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(ImageOptionAdapter.ImageOptionViewHolder holder, int position) {
        holder.bindIcon(values[position]);
        // Every bind resets the background, so recycled views never keep a stale highlight.
        if(selectedPosition==position){
            holder.container.setBackgroundColor(selectedColor);
        }else{
            holder.container.setBackgroundColor(normalColor);
        }
    }

    @Override
    public ImageOptionAdapter.ImageOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied;
        // the class-level SuppressLint covers this.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, null);
        // useValues doubles as the center-crop switch for the icon.
        ImageOptionAdapter.ImageOptionViewHolder imageOptionViewHolder = new ImageOptionAdapter.ImageOptionViewHolder(view, useValues);
        // One adapter instance handles clicks for every row.
        view.setOnClickListener(this);
        return imageOptionViewHolder;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

    }
    @Override
    public void onClick(View view) {
        // The old row is notified before selectedPosition changes and the new row after, so both
        // rebind against the new selection; e.g. selected 2, tap 5: row 2 goes to normalColor and
        // row 5 to selectedColor.
        int pos = recyclerView.getChildPosition(view);
        notifyItemChanged(selectedPosition);
        selectedPosition = pos;
        notifyItemChanged(pos);
        // With values {a, b, c} and a tap on index 1, the listener gets b when useValues is set
        // and 1 otherwise.
        if (useValues) {
            listener.onSelect(values[pos]);
        } else {
            listener.onSelect(pos);
        }
    }
    public interface SelectionListener {
        void onSelect(int pos);
    }

    public static class ImageOptionViewHolder extends RecyclerView.ViewHolder {


        private int iconRes;
        public ImageView icon;
        public RelativeLayout container;


        /**
         * Without centerCrop the icon keeps the scale type from the layout.
         */
        public ImageOptionViewHolder(View itemView, boolean centerCrop) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image_view_collage_icon);
            container = (RelativeLayout) itemView.findViewById(R.id.itemView);
            if (centerCrop) {
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        public void bindIcon(int iconRes) {
            this.iconRes = iconRes;
            icon.setImageResource(iconRes);
        }


    }



}
