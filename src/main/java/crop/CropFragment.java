/*
 * Hands the source bitmap to a CropView, which keeps the crop rectangle in bitmap pixel
 * coordinates, fits the bitmap centred in the view, and maps touches back through the inverse
 * matrix. Save rounds the rectangle to whole pixels and reports it to the callback, and back
 * reports a cancel. setSourceBitmap may be called before or after the view exists, because the
 * bitmap is kept and handed to the view in onCreateView.
 */
package crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import beauty.picshop.crown.heart.emoji.camera.R;

/** Shows the picture with a crop rectangle the user drags by its edges or moves as a whole. */
public class CropFragment extends Fragment {
    private CropCallback callback;
    private Bitmap source;
    private CropView cropView;

    public interface CropCallback {
        void onCropCancel();

        void onCropDone(int left, int top, int right, int bottom);
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        // Setting a bitmap resets the rectangle to cover the whole picture.
        if (cropView != null) cropView.setBitmap(bitmap);
    }

    public void cancelCrop() {
        callback.onCropCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        cropView = view.findViewById(R.id.crop_view);
        cropView.setBitmap(source);
        view.findViewById(R.id.screen_back).setOnClickListener(v -> cancelCrop());
        view.findViewById(R.id.screen_save).setOnClickListener(v -> {
            RectF r = cropView.rect;
            // The values are bitmap pixels, rounded: a left edge of 10.4 becomes 10 and a right
            // edge of 99.6 becomes 100.
            callback.onCropDone(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        });
        return view;
    }

    /** The picture fitted in the view; the crop rectangle is kept in the picture's pixels. */
    public static class CropView extends View {
        final RectF rect = new RectF();
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap bitmap;
        private boolean left, top, right, bottom;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // A null bitmap leaves the previous rectangle unchanged, and drawing and touches are
            // then ignored.
            if (bitmap != null) rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            invalidate();
        }

        private void fit() {
            // The matrix is recomputed on every draw and touch, so the current view size is always
            // used. CENTER keeps the aspect ratio: a 2000x1000 bitmap in a 1000x1000 view is
            // scaled by 0.5 and shifted 250 down.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) return;
            fit();
            canvas.drawBitmap(bitmap, matrix, null);
            RectF r = new RectF();
            // The rectangle is mapped to view coordinates only for drawing.
            matrix.mapRect(r, rect);
            canvas.drawRect(r, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) return false;
            fit();
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            float x = p[0], y = p[1], w = bitmap.getWidth(), h = bitmap.getHeight();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch near an edge drags that edge (two edges at a corner), else it moves the rectangle.
                float near = inverse.mapRadius(40);
                left = Math.abs(x - rect.left) < near;
                // Left wins over right, and top over bottom, when both edges are close, as on a
                // very narrow rectangle.
                right = !left && Math.abs(x - rect.right) < near;
                top = Math.abs(y - rect.top) < near;
                bottom = !top && Math.abs(y - rect.bottom) < near;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Each dragged edge stays inside the bitmap and at least one pixel away from the
                // opposite edge.
                if (left) rect.left = Math.max(0, Math.min(x, rect.right - 1));
                if (right) rect.right = Math.min(w, Math.max(x, rect.left + 1));
                if (top) rect.top = Math.max(0, Math.min(y, rect.bottom - 1));
                if (bottom) rect.bottom = Math.min(h, Math.max(y, rect.top + 1));
                if (!left && !right && !top && !bottom) {
                    // The shift is clamped so the rectangle stays within 0..w and 0..h. With left
                    // at 10 and a move of -30, dx becomes -10.
                    rect.offset(Math.max(-rect.left, Math.min(x - lastX, w - rect.right)),
                            Math.max(-rect.top, Math.min(y - lastY, h - rect.bottom)));
                }
                invalidate();
            }
            // The last point is kept in bitmap coordinates for the next move's delta. It is also
            // set on ACTION_DOWN, so the first move starts from the touch point.
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
