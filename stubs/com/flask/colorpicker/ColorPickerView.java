// Stand-in for QuadFlask's colour picker (com.flask.colorpicker, not served): a hue/saturation wheel; a tap picks the colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint hue = new Paint(Paint.ANTI_ALIAS_FLAG), white = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener l) {
        // Replaces any earlier listener, so only the last one hears a pick; the library's view
        // keeps a list and calls every listener.
        listener = l;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    @Override
    protected void onMeasure(int w, int h) {
        int s = MeasureSpec.getSize(w);
        setMeasuredDimension(s, s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = getWidth() / 2f;
        hue.setShader(new SweepGradient(c, c, new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED}, null));
        white.setShader(new RadialGradient(c, c, c, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawCircle(c, c, c, hue);
        canvas.drawCircle(c, c, c, white);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float c = getWidth() / 2f, dx = e.getX() - c, dy = e.getY() - c;
        float angle = (float) Math.toDegrees(Math.atan2(-dy, dx));
        selectedColor = Color.HSVToColor(new float[]{(angle + 360) % 360, Math.min(1f, (float) Math.hypot(dx, dy) / c), 1f});
        if (e.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onColorSelected(selectedColor);
        return true;
    }
}
