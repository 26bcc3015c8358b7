package crown.heart.emoji.camera.tools.entity.inter;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import beauty.picshop.crown.heart.emoji.camera.R;

/** Puts a border of the chosen width and colour around the picture. */
public class BorderFragment extends EffectScreenFragment {
    private BorderCallback callback;
    private int color;

    public interface BorderCallback {
        void onSaveBitmap(Bitmap bitmap);

        void onDismiss(boolean isPreview);
    }

    public static BorderFragment newInstance() {
        return new BorderFragment();
    }

    public void setCallback(BorderCallback callback) {
        this.callback = callback;
    }

    public void closeBorder() {
        callback.onDismiss(false);
    }

    @Override
    protected void onBack() {
        closeBorder();
    }

    @Override
    protected void onSave(Bitmap result) {
        callback.onSaveBitmap(result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TypedArray colors = getResources().obtainTypedArray(R.array.screens_border_colors);
        color = colors.getColor(0, 0);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout swatches = view.findViewById(R.id.screen_colors);
        swatches.setVisibility(View.VISIBLE);
        for (int i = 0; i < colors.length(); i++) {
            int c = colors.getColor(i, 0);
            View swatch = new View(getContext());
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(v -> {
                color = c;
                render();
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        colors.recycle();
        return view;
    }

    @Override
    protected Bitmap apply(Bitmap source, int width) {
        // Progress 0..100 gives a border of 0..25% of the shorter side.
        int border = width * Math.min(source.getWidth(), source.getHeight()) / 400;
        Bitmap result = Bitmap.createBitmap(source.getWidth() + 2 * border, source.getHeight() + 2 * border, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(source, border, border, null);
        return result;
    }
}
