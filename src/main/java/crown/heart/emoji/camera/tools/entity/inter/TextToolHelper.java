/*
 * Opens an AddTextFragment editor in a container. Its result either adds a new TextStickerView,
 * centred in the container, or copies the new text and colour into the sticker being edited. open
 * builds the fragment, seeded with the sticker's TextData when editing, and bind installs the
 * callback that handles the result. add creates each sticker view, and that view's edit callback
 * reopens the editor on it. The container field is set by bind, restoreState and
 * restoreFromBundle, and only dismissEditPanel reads it. saveToBundle and restoreFromBundle carry
 * each text's string, colour, size and matrix as a list of Bundles, and layout builds the
 * StaticLayout that bounds measures and drawText draws.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import selection.StickerSelectionHelper;

/**
 * The text tool: opens the add-text editor in a container, adds the result as a TextStickerView
 * (or updates the text being edited), keeps the texts across recreation through the Bundle and
 * draws a text for export.
 */
public class TextToolHelper {
    /**
     * handleBack and restoreState find the editor by this tag, so whichever fragment was last
     * added under it is the one they act on.
     */
    private static final String TAG = "add_text_fragment";
    /**
     * Stays null until bind, restoreState or restoreFromBundle runs, and dismissEditPanel checks
     * for that.
     */
    private FrameLayout container;

    public void openTextEditor(FragmentActivity activity, FrameLayout container, int containerId) {
        open(activity, container, containerId, null);
    }

    private void open(FragmentActivity activity, FrameLayout container, int containerId, TextStickerView view) {
        // A null view means a new text, so the editor starts empty; otherwise it is given the
        // sticker's own TextData.
        AddTextFragment fragment = AddTextFragment.newInstance(view == null ? null : view.getTextData());
        // The callback is set before the transaction is committed, so the fragment has it before
        // it is shown.
        bind(activity, fragment, container, containerId, view);
        // replace removes whatever fragment held containerId, so opening the editor again leaves
        // one editor in that slot.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, TAG).commit();
    }

    private void bind(FragmentActivity activity, AddTextFragment fragment, FrameLayout container, int containerId, TextStickerView view) {
        this.container = container;
        // The editor is closed first, so an empty text still dismisses it but adds or changes
        // nothing.
        fragment.callback = data -> {
            handleBack(activity);
            if (data.text.isEmpty()) return;
            if (view == null) {
                RectF r = bounds(data, activity.getResources().getDisplayMetrics().widthPixels);
                // Centres the text in the container: a 1080x1920 container and text bounds of
                // 400x100 give a translation of (340, 910).
                data.canvasMatrix.setTranslate((container.getWidth() - r.width()) / 2, (container.getHeight() - r.height()) / 2);
                add(activity, container, containerId, data);
            } else {
                // Only text and colour are copied; the sticker keeps its own size and matrix, so
                // it stays where it was.
                view.getTextData().text = data.text;
                view.getTextData().color = data.color;
                view.invalidate();
            }
        };
    }

    private void add(FragmentActivity activity, FrameLayout container, int containerId, TextData data) {
        TextStickerView view = new TextStickerView(activity, data);
        // Selecting this sticker deselects the container's other children.
        view.selectedListener = StickerSelectionHelper.createSelectedListener(container);
        // Editing reopens the editor with this view, so its result updates the view in place
        // rather than adding another.
        view.editCallback = d -> open(activity, container, containerId, view);
        container.addView(view);
    }

    /** After recreation: an editor fragment the system restored adds its text to this container. */
    public void restoreState(FragmentActivity activity, FrameLayout container, int containerId) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // A fragment recreated by the system has lost its lambda callback, so it is bound again;
        // with a null view its result is always added as a new text, even if it was editing one.
        if (fragment instanceof AddTextFragment) bind(activity, (AddTextFragment) fragment, container, containerId, null);
        // Set here too, because bind only runs when an editor fragment was found.
        this.container = container;
    }

    public boolean handleBack(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) return false;
        // commit is asynchronous, so the fragment can still be found by its tag until the
        // transaction runs.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        return true;
    }

    /** Deselects a selected text. */
    public boolean dismissEditPanel(FragmentActivity activity) {
        // Only the first selected text is deselected; gives false while no container has been set.
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView && child.isSelected()) {
                ((TextStickerView) child).setDecorateViewSelected(false);
                return true;
            }
        }
        return false;
    }

    public static boolean hasTextStickers(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextStickerView) return true;
        }
        return false;
    }

    /** Saves the texts of container under key (null: the default key). */
    public void saveToBundle(Bundle out, FrameLayout container, String key) {
        // Children that are not TextStickerView are skipped, so other stickers in the same
        // container are not saved here.
        ArrayList<Bundle> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (!(container.getChildAt(i) instanceof TextStickerView)) continue;
            TextData data = ((TextStickerView) container.getChildAt(i)).getTextData();
            Bundle b = new Bundle();
            b.putString("text", data.text);
            b.putInt("color", data.color);
            b.putFloat("size", data.textSize);
            float[] values = new float[9];
            // The matrix is kept as its nine values and set back from them in restoreFromBundle.
            data.canvasMatrix.getValues(values);
            b.putFloatArray("matrix", values);
            texts.add(b);
        }
        // A null key means "text_stickers", the same default restoreFromBundle reads, so both
        // calls must pass the same key.
        out.putParcelableArrayList(key == null ? "text_stickers" : key, texts);
    }

    public void restoreFromBundle(FragmentActivity activity, Bundle in, FrameLayout container, int containerId, String key) {
        this.container = container;
        ArrayList<Bundle> texts = in.getParcelableArrayList(key == null ? "text_stickers" : key);
        // With no list under the key the container is left as it is.
        if (texts == null) return;
        for (Bundle b : texts) {
            TextData data = new TextData();
            data.text = b.getString("text");
            data.color = b.getInt("color");
            data.textSize = b.getFloat("size");
            data.canvasMatrix.setValues(b.getFloatArray("matrix"));
            // Texts are added in saved order, which is their child order, so their stacking is
            // kept.
            add(activity, container, containerId, data);
        }
    }

    private static StaticLayout layout(TextData data, int width) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(data.color);
        paint.setTextSize(data.textSize);
        // Lines wrap at width; the paint takes the text's colour and size, so measuring and
        // drawing agree.
        return StaticLayout.Builder.obtain(data.text, 0, data.text.length(), paint, width).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
    }

    /** The area the text covers when drawn at the origin. */
    static RectF bounds(TextData data, int width) {
        StaticLayout layout = layout(data, width);
        float w = 0;
        // The right edge is the widest line, not the wrap width: lines of 300 and 420 px give a
        // width of 420.
        for (int i = 0; i < layout.getLineCount(); i++) w = Math.max(w, layout.getLineWidth(i));
        return new RectF(0, 0, w, layout.getHeight());
    }

    /** Draws the text at the origin of the canvas, wrapped at screenWidth. */
    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
        // A new layout is built on each call with the same settings bounds measures with.
        layout(data, screenWidth).draw(canvas);
    }
}
