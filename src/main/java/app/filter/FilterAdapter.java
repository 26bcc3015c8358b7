/*
 * Builds a strip of preview thumbnails, each the source image blended with one texture or overlay
 * resource, and tracks which one is selected. On bind, mode picks loadBitmap (10) or
 * loadBlendedBitmap (20): the loader decodes the resource, resizes it to the source's size and
 * sets the blend mode on the shared paint, then blendBitmaps draws with that paint, so a loader
 * must run before each blend. Clicks reach onClick, which moves the highlight, stores
 * selectedIndex and notifies the selection and click listeners.
 */
package app.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.crown.heart.emoji.camera.R;

import crown.heart.emoji.camera.tools.entity.inter.AppResources;

import app.bitmap.BitmapScaler;

@SuppressLint("InflateParams")
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> implements View.OnClickListener {

    /**
     * limit and limitEnabled only feed the locked flag in onBindViewHolder: with limit 5,
     * positions 6 and up are locked and position 5 is not.
     */
    public int limit = 1000;
    boolean limitEnabled = false;

    ClickListener clickListener;
    int normalBackground, selectedBackground;
    View selectedView;

    RecyclerView recyclerView;
    private PorterDuffXfermode xfermode;
    private Bitmap sourceBitmap;
    /**
     * Shared by every bind: a loader sets its xfermode and onBindViewHolder its alpha just before
     * blendBitmaps draws with it.
     */
    private Paint paint;
    public int[]  resIds;
    private int mode;
    private Context context;
    SelectionListener selectionListener;
    private int selectedIndex;

    public FilterAdapter(Bitmap sourceBitmap,  int[] resIds, ClickListener clickListener, int normalBackground, int selectedBackground, int limit, boolean limitEnabled, Context context, int mode) {
        this.resIds = resIds;
        this.clickListener = clickListener;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.limit = limit;
        this.limitEnabled = limitEnabled;
        this.sourceBitmap = BitmapScaler.scale(sourceBitmap, 100, 100);
        this.context = context;
        this.mode = mode;


        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);

        paint.setFilterBitmap(true);
        paint.setXfermode(xfermode);


        Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());

    }

    /**
     * Position 2 gives type 2, which loadBlendedBitmap draws with a null xfermode, meaning plain
     * source-over; any other position gives type 1, SCREEN.
     */
    private int resolveBlendType(int position) {
        return position == 2 ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    /**
     * Returns a new bitmap the size of bottom: bottom is copied as is, then top is scaled
     * uniformly by the larger size ratio so it covers the whole canvas, and its overflow past the
     * right or bottom edge is cut off. Example: bottom 100x80 and top 50x50 give sX 2, sY 1.6,
     * scale 2, so top is drawn at 100x100 and its last 20 rows fall outside.
     */
    public Bitmap blendBitmaps(Bitmap top, Bitmap bottom) {
        Bitmap bmOverlay = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), bottom.getConfig());

        Matrix matrix = new Matrix();

        float sX = bottom.getWidth();
        sX /= top.getWidth();

        float sY = bottom.getHeight();
        sY /= top.getHeight();

        matrix.reset();
        Canvas canvas = new Canvas(bmOverlay);

        float scaleRate = Math.max(sX, sY);
        matrix.postScale(scaleRate, scaleRate);

        canvas.drawBitmap(bottom, 0f, 0f, null);
        canvas.drawBitmap(top, matrix, paint);
        return bmOverlay;
    }

    /**
     * Returns the overlay resized to the source's size, or null when position is outside resIds;
     * the paint's xfermode is set either way.
     */
    public Bitmap loadBlendedBitmap(int position, Context context, int[] resIds) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Decode at full resolution only when enough memory is available
        if (AppResources.availableMemory() > 1.024E7)
            opt.inSampleSize = 1;
        else
            opt.inSampleSize = 2;


        Bitmap bm = null;
        if (position > -1 && position < resIds.length) {
            Bitmap flt = BitmapFactory.decodeResource(context.getResources(), resIds[position], opt);

            // A quarter turn matches orientations: a 300x400 source with a 400x300 overlay turns
            // the overlay to 300x400. A square bitmap on either side never triggers it.
            if ((sourceBitmap.getHeight() > sourceBitmap.getWidth() && flt.getHeight() < flt.getWidth())
                    || (sourceBitmap.getHeight() < sourceBitmap.getWidth() && flt.getHeight() > flt.getWidth())) {

                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                flt = Bitmap.createBitmap(flt, 0, 0, flt.getWidth(), flt.getHeight(), matrix, true);
            }

            // The decoded flt is recycled after copying, and temp only when scaling made a new
            // bitmap, since createScaledBitmap may return its input when the size already matches.
            if (flt.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap temp = flt.copy(Bitmap.Config.ARGB_8888, false);
                bm = Bitmap.createScaledBitmap(temp, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                flt.recycle();
                if (bm != temp)
                    temp.recycle();
            } else {
                bm = Bitmap.createScaledBitmap(flt, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
            }

        }

        int type = resolveBlendType(position);
        PorterDuff.Mode blendmode = PorterDuff.Mode.SCREEN;

        if (type == 0) {
            blendmode = PorterDuff.Mode.OVERLAY;
        } else if (type == 1) {
            blendmode = PorterDuff.Mode.SCREEN;
        }

        PorterDuffXfermode xfermode = new PorterDuffXfermode(blendmode);
        xfermode = type == 2 ? null : xfermode;

        paint.setXfermode(xfermode);
        return bm;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * position indexes both resIds and AppResources.overlayTypes, so they must be the same length.
     * Overlay falls back to MULTIPLY on SDK 10 and below. Other types use SCREEN.
     */
    public Bitmap loadBitmap(int position, Context context, int[] resIds) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Decode at full resolution only when enough memory is available
        if (AppResources.availableMemory() > 1.024E7)
            opt.inSampleSize = 1;
        else
            opt.inSampleSize = 2;


        Bitmap bm = null;
        if (position > -1 && position < resIds.length) {
            Bitmap flt = BitmapFactory.decodeResource(context.getResources(), resIds[position], opt);

            // Same conversion as in loadBlendedBitmap, but here the overlay is never rotated to
            // the source's orientation.
            if (flt.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap temp = flt.copy(Bitmap.Config.ARGB_8888, false);
                bm = Bitmap.createScaledBitmap(temp, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                flt.recycle();
                if (bm != temp)
                    temp.recycle();
            } else {
                bm = Bitmap.createScaledBitmap(flt, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
            }

        }


        // SCREEN stays for any type other than MODE_SINGLE or MODE_MULTI, and MODE_SINGLE uses
        // MULTIPLY on every SDK.
        PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;
        if (AppResources.overlayTypes[position] == AppResources.MODE_SINGLE) {
            blendMode = PorterDuff.Mode.MULTIPLY;

        } else if (AppResources.overlayTypes[position] == AppResources.MODE_MULTI && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            blendMode = PorterDuff.Mode.OVERLAY;
        else if (AppResources.overlayTypes[position] == AppResources.MODE_MULTI && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            blendMode = PorterDuff.Mode.MULTIPLY;

        paint.setXfermode(new PorterDuffXfermode(blendMode));
        return bm;
    }

    @Override
    public void onBindViewHolder(FilterHolder filterHolder, int position) {

        boolean locked = limitEnabled && position > limit;

        Bitmap bitmap = null;

        if (mode == 10) {
            bitmap = loadBitmap(position, context, AppResources.textureDrawables);
        }
        if (mode == 20) {
            bitmap = loadBlendedBitmap(position, context, AppResources.overlayDrawables);
        }
        // Alpha 0 makes the overlay invisible, so the first item previews the source unchanged.
        if(position == 0)
            paint.setAlpha(0);
        else
            paint.setAlpha(255);

        Bitmap bm = blendBitmaps(bitmap , sourceBitmap);

        filterHolder.bind(bm, locked, context);

        // Unselected items get R.color.main_title_background rather than normalBackground, which
        // also clears a stale highlight on a recycled view.
        filterHolder.itemView.setBackgroundResource(selectedIndex == position ? selectedBackground : R.color.main_title_background);
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // Clicking the item that is already selected returns here, before any listener runs.
        int position = recyclerView.getChildPosition(v);
        if(position == selectedIndex)
            return;
        // The old holder is null when its row is off screen, so its background is cleared directly
        // only if shown, and notifyItemChanged rebinds it so onBindViewHolder resets it either
        // way.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(selectedIndex);


        if(null  != holder && null != holder.itemView)
            holder.itemView.setBackgroundResource(R.color.main_title_background);

        notifyItemChanged(selectedIndex);

        View deselectedView = selectedView;

        selectedIndex = position;
        // selectionListener is called without a null check, so setSelectionListener must run
        // before the first click or setSelectedIndex call; clickListener runs last, after the
        // highlight moves.
        selectionListener.onSelected(position);

        v.setBackgroundResource(selectedBackground);


        selectedView = v;

        clickListener.onItemClick(position);
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater itemLayoutInflator = LayoutInflater.from(parent.getContext());
        View view = itemLayoutInflator.inflate(R.layout.item_filter_fragment, null);
        FilterHolder holder = new FilterHolder(view);
        holder.setClickListener(clickListener);
        // The adapter handles clicks for every item view itself, which is how onClick gets the
        // view.
        view.setOnClickListener(this);

        return holder;
    }

    /**
     * Rescales the new source as the constructor does and rebinds every item, so all thumbnails
     * are redrawn against it.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = BitmapScaler.scale(sourceBitmap, 100, 100);
        notifyDataSetChanged();
    }

    public interface SelectionListener {
        void onSelected(int position);
    }

    /**
     * Only stores the index and notifies the listener; backgrounds change on the next bind or
     * through selectItem.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        selectionListener.onSelected(selectedIndex);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public static class FilterHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public FilterHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.filter_image);
        }

        public void bind(Bitmap bitmap, boolean locked, Context context) {
            imageView.setImageBitmap(bitmap);

        }


        public void setClickListener(ClickListener clickListener) {
        }
    }

    public interface ClickListener {
        public void onItemClick(int position);
    }

    /**
     * getChildAt counts laid-out child views, so for a position past them it returns null and
     * nothing is highlighted, though the index is still stored.
     */
    public void selectItem(int position) {
        if (selectedView != null) {
            selectedView.setBackgroundResource(normalBackground);
        }
        selectedView = recyclerView.getChildAt(position);

        if (selectedView != null) {
            selectedView.setBackgroundResource(selectedBackground);
        }
        setSelectedIndex(position);
    }



}
