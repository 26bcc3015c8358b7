/*
 * A text view built from XML layouts that sets the platform's default bold typeface once, in its
 * two-argument constructor, so its text starts out bold.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's title font.
 */
public class TextViewMainFont extends AppCompatTextView {
    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
