/*
 * Loads the photo from the path extra, rotated by the orientation extra. CutView fits it centred
 * and maps touches through the inverse matrix, so the outline is kept in photo pixels. saveCut
 * crops to the outline's bounds, clips to the outline and writes a PNG to app-private storage.
 */
package crown.heart.emoji.camera.tools.animator.stack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.OutputStream;

import beauty.picshop.crown.heart.emoji.camera.R;
import imaging.BitmapUtils;
import utils.FileUtil;

/** The user outlines part of the photo; done saves that part, transparent around it, as PNG to tmp191119. */
public class CutActivity extends AppCompatActivity {
    private CutView cutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        String path = getIntent().getStringExtra("path");
        cutView = findViewById(R.id.cut_view);
        cutView.bitmap = FileUtil.rotateBitmap(BitmapUtils.loadBitmapFile(path, 1000), path,
                getIntent().getIntExtra("orientationImage", 0));
        findViewById(R.id.screen_back).setOnClickListener(v -> finish());
        findViewById(R.id.screen_save).setOnClickListener(v -> saveCut());
    }

    private void saveCut() {
        RectF bounds = new RectF();
        // The outline's bounds in photo pixels, rounded outward.
        cutView.path.computeBounds(bounds, true);
        Rect r = new Rect();
        bounds.roundOut(r);
        // Clamps the bounds to the photo. An outline wholly outside the photo, or one with no
        // area, returns without saving or finishing.
        if (!r.intersect(0, 0, cutView.bitmap.getWidth(), cutView.bitmap.getHeight()) || r.isEmpty()) return;
        Bitmap cut = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        // Bounds starting at (120, 80) draw the photo at (−120, −80).
        canvas.translate(-r.left, -r.top);
        // Outside the outline the new ARGB bitmap stays transparent.
        canvas.clipPath(cutView.path);
        canvas.drawBitmap(cutView.bitmap, 0, 0, null);
        // The file is overwritten on each save. RESULT_OK is set only after compress returns, and
        // the activity finishes either way.
        try (OutputStream out = openFileOutput("tmp191119", MODE_PRIVATE)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    /** The photo fitted in the view; the finger's outline is kept in the photo's pixels. */
    public static class CutView extends View {
        /**
         * Package-visible so the activity sets bitmap and reads the path directly.
         */
        final Path path = new Path();
        Bitmap bitmap;
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CutView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.RED);
        }

        private void fit() {
            // Recomputed on each use because the view size can change; CENTER keeps the aspect
            // ratio.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) return;
            fit();
            canvas.drawBitmap(bitmap, matrix, null);
            // Lines the photo-space path up with the drawn photo.
            canvas.concat(matrix);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Until a bitmap is set, the gesture is not consumed.
            if (bitmap == null) return false;
            fit();
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each new touch discards the previous outline.
                path.reset();
                path.moveTo(p[0], p[1]);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(p[0], p[1]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Closing the path joins its end to its start, so clipping uses a closed shape.
                path.close();
            }
            invalidate();
            return true;
        }
    }
}
