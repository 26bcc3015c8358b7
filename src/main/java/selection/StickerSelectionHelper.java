package selection;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * Keeps one sticker or text selected at a time in the sticker container.
 */
public class StickerSelectionHelper {
    private static WeakReference<FrameLayout> lastContainer = new WeakReference<>(null);

    public interface OnSelectedListener {
        void onSelected(View view);
    }

    /** The returned listener deselects every other child of the container. */
    public static OnSelectedListener createSelectedListener(FrameLayout container) {
        lastContainer = new WeakReference<>(container);
        return view -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != view && child.isSelected()) {
                    child.setSelected(false);
                    child.invalidate();
                }
            }
        };
    }

    public void restore(FragmentActivity activity, FrameLayout container) {
        lastContainer = new WeakReference<>(container);
    }

    /** Back deselects the selected sticker or text, if any. */
    public boolean handleBack() {
        FrameLayout container = lastContainer.get();
        boolean handled = false;
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.isSelected()) {
                child.setSelected(false);
                child.invalidate();
                handled = true;
            }
        }
        return handled;
    }
}
