package crown.heart.emoji.camera.tools.entity.inter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A menu button: its first ImageView child shows the icon and its first TextView child the label,
 * each swapped for the selected state.
 */
public class MenuConstrainLayout extends ConstraintLayout {
    private int resDrawableImv, resDrawableSelect, colorText, colorTextSelect;

    public MenuConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResDrawableImv(int res) {
        resDrawableImv = res;
        refresh();
    }

    public void setResDrawableSelect(int res) {
        resDrawableSelect = res;
        refresh();
    }

    public void setColorText(int color) {
        colorText = color;
        refresh();
    }

    public void setColorTextSelect(int color) {
        colorTextSelect = color;
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int res = isSelected() ? resDrawableSelect : resDrawableImv;
            if (child instanceof ImageView && res != 0) ((ImageView) child).setImageResource(res);
            int color = isSelected() ? colorTextSelect : colorText;
            if (child instanceof TextView && color != 0) ((TextView) child).setTextColor(color);
        }
    }
}
