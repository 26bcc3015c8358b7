/*
 * Runs the sticker and text tools of FrameEditorActivity on a 600x600 blue photo, through real
 * touch events, button clicks and SeekBar changes. Stickers are added straight through
 * onStickerSelected with a solid 100x100 bitmap. at() maps points in a sticker's bitmap space to
 * screen points through its canvasMatrix. touch builds single- or multi-pointer events on a shared
 * clock that only moves forward, so gaps between events decide what reads as a double tap. Tests
 * check the sticker matrix, saved bitmap alpha, the container's children and dialogs. start does
 * not idle the looper; tap and click do.
 */
package crown.heart.emoji.camera.tools.trailing.high;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import beauty.picshop.crown.heart.emoji.camera.R;
import crown.heart.emoji.camera.tools.entity.inter.TextStickerView;
import crown.heart.emoji.camera.update.viewholder.configs.StickerView;
import eraser.EraserStickerView;
import model.BrushItem;
import skew.StickerSkewView;

/** The sticker and text jobs, run from FrameEditorActivity on a blue photo. */
@RunWith(RobolectricTestRunner.class)
public class StickerJobsTest {
    /**
     * Kept so a test can recreate the activity; activity and container must then be read again.
     */
    private ActivityController<FrameEditorActivity> controller;
    private FrameEditorActivity activity;
    private FrameLayout container;
    /**
     * Event clock shared by every touch. Each event adds 50 ms, and tap() first adds another 1000
     * ms.
     */
    private long time = 1000;

    @Before
    public void start() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // Blue contains no green, so green pixels in the saved result can only come from a
        // sticker.
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", png.getPath()).putExtra("fromFile", true);
        controller = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        activity = controller.get();
        // The tests count this container's children to see stickers and text added or removed.
        container = activity.findViewById(R.id.sticker_view_container);
    }

    private StickerView addSticker(int color) {
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        BrushItem item = new BrushItem();
        item.setBitmap(bmp);
        // Type 3 with a bitmap set directly, so no asset is read. The missing-asset test instead
        // builds its item from an asset path.
        item.setType(3);
        activity.onStickerSelected(item, 0);
        // The new sticker is expected as the container's last child.
        return (StickerView) container.getChildAt(container.getChildCount() - 1);
    }

    private static float[] at(StickerView s, float... pts) {
        // mapPoints overwrites the array in place, and the same array is returned. With the
        // 100x100 sticker, at(s, 50, 50) is its centre on screen.
        s.getStickerData().canvasMatrix.mapPoints(pts);
        return pts;
    }

    /** Sends one event with a pointer at each (x, y) pair. */
    private void touch(View v, int action, float... xy) {
        // Pointer i takes the pair (xy[2i], xy[2i+1]) and id i; a trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 50;
        // Down time is fixed at 0. The remaining arguments are meta and button state 0, precision
        // 1 and 1, and device, edge flags, source and flags all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void drag(View v, float[] from, float[] to) {
        touch(v, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(v, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(v, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    private void tap(View v, float[] p) {
        // The extra 1000 ms keeps a tap well apart from earlier events, and the idle runs what the
        // tap posted.
        time += 1000;
        drag(v, p, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last child is the view most recently added to that frame; the cast is unchecked.
     */
    private <T extends View> T top(int id) {
        FrameLayout layout = activity.findViewById(id);
        return (T) layout.getChildAt(layout.getChildCount() - 1);
    }

    private static int alpha(Bitmap b, int x, int y) {
        return Color.alpha(b.getPixel(x, y));
    }

    @Test
    public void addMoveScaleRotateDuplicateDelete() {
        StickerView s = addSticker(Color.GREEN);
        float[] c = at(s, 50, 50);
        drag(s, c, new float[]{c[0] + 40, c[1] + 30});
        // Dragging from the centre by (40, 30) must move the centre by the same amount, within 0.5
        // px.
        assertEquals(c[0] + 40, at(s, 50, 50)[0], 0.5f);
        c = at(s, 50, 50);
        float[] corner = at(s, 100, 100);
        float width = at(s, 100, 0)[0] - at(s, 0, 0)[0];
        // Moves the bottom-right corner to twice its distance from the centre, in the same
        // direction. For a centre at (300, 300) and a corner at (350, 350), it goes to (400, 400).
        // The width is then expected to double with no rotation.
        drag(s, corner, new float[]{2 * corner[0] - c[0], 2 * corner[1] - c[1]});
        assertEquals(2 * width, at(s, 100, 0)[0] - at(s, 0, 0)[0], 1f);
        // Two pointers 40 px apart, left and right of the centre, move to above and below it.
        // Their line turns from (+40, 0) to (0, +40), a quarter turn clockwise on screen, so the
        // top edge should end up vertical and pointing down.
        touch(s, MotionEvent.ACTION_DOWN, c[0] - 20, c[1]);
        touch(s, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 20, c[1], c[0] + 20, c[1]);
        touch(s, MotionEvent.ACTION_MOVE, c[0], c[1] - 20, c[0], c[1] + 20);
        touch(s, MotionEvent.ACTION_UP, c[0], c[1] + 20);
        float[] edge = at(s, 0, 0, 100, 0);
        assertEquals(0f, edge[2] - edge[0], 1f);
        assertTrue(edge[3] > edge[1]);
        // After the 1000 ms gap, two taps 50 ms apart form a double tap, which is expected to add
        // a copy.
        time += 1000;
        touch(s, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(s, MotionEvent.ACTION_UP, c[0], c[1]);
        touch(s, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(s, MotionEvent.ACTION_UP, c[0], c[1]);
        assertEquals(2, container.getChildCount());
        StickerView copy = (StickerView) container.getChildAt(1);
        // A press on the copy's top-left corner is expected to open a delete confirmation;
        // confirming removes only the copy.
        touch(copy, MotionEvent.ACTION_DOWN, at(copy, 0, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertEquals(s, container.getChildAt(0));
    }

    @Test
    public void eraseRestoreUndoRedoDoneAndBack() {
        StickerView s = addSticker(Color.GREEN);
        float[] c = at(s, 50, 50);
        // The tap selects the sticker so the edit buttons act on it.
        tap(s, c);
        click(R.id.btn_sticker_eraser);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        EraserStickerView eraser = top(R.id.fl_eraser_sticker);
        ((SeekBar) activity.findViewById(R.id.seekbar_size_cut)).setProgress(100);
        ((SeekBar) activity.findViewById(R.id.seekbar_hardness_cut)).setProgress(100);
        // Full-scale bars are expected to give eraser size 20 and hardness 100.
        assertEquals(20, eraser.getSizeEraser());
        assertEquals(100, eraser.getHardness());
        // The tap lands on the sticker centre. Bitmap (50, 50) is cleared, while (50, 70), 20 px
        // below, stays opaque.
        tap(eraser, c);
        assertEquals(0, alpha(eraser.getSourceBitmap(), 50, 50));
        assertEquals(255, alpha(eraser.getSourceBitmap(), 50, 70));
        assertTrue(activity.findViewById(R.id.btn_eraser_undo).isEnabled());
        click(R.id.btn_eraser_undo);
        assertEquals(255, alpha(eraser.getSourceBitmap(), 50, 50));
        click(R.id.btn_eraser_redo);
        assertEquals(0, alpha(eraser.getSourceBitmap(), 50, 50));
        // Switches to restore, so the same tap brings alpha back to 255.
        click(R.id.layout_redraw);
        tap(eraser, c);
        assertEquals(255, alpha(eraser.getSourceBitmap(), 50, 50));
        click(R.id.layout_eraser);
        tap(eraser, c);
        click(R.id.btn_eraser_sticker_done);
        // Done must write the erased bitmap to the sticker while leaving its overall alpha at 255.
        assertEquals(0, alpha(s.getSavedStickerBitmap(), 50, 50));
        assertEquals(255, s.getBitmapAlpha());
        click(R.id.btn_sticker_eraser);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(top(R.id.fl_eraser_sticker), at(s, 20, 20));
        // The first back press drops the unsaved erase at (20, 20) and removes the eraser view.
        activity.onBackPressed();
        assertEquals(255, alpha(s.getSavedStickerBitmap(), 20, 20));
        assertFalse(((FrameLayout) activity.findViewById(R.id.fl_eraser_sticker)).getChildAt(0) instanceof EraserStickerView);
        // The second back press closes the sticker edit panel itself.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_sticker_edit).getVisibility());
    }

    @Test
    public void skewResetApply() {
        StickerView s = addSticker(Color.GREEN);
        tap(s, at(s, 50, 50));
        click(R.id.btn_sticker_skew);
        // The skew view is added to the same frame the eraser uses.
        StickerSkewView skew = top(R.id.fl_eraser_sticker);
        View screen = activity.getWindow().getDecorView();
        // The drag goes to the window's decor view, not the sticker. It pulls the top-left corner
        // in to bitmap (25, 25), which leaves (5, 5) outside the shape and transparent.
        drag(screen, at(s, 0, 0), at(s, 25, 25));
        assertEquals(0, alpha(skew.getSourceBitmap(), 5, 5));
        click(R.id.resetSkew);
        assertEquals(255, alpha(skew.getSourceBitmap(), 5, 5));
        drag(screen, at(s, 0, 0), at(s, 25, 25));
        click(R.id.apply_skew);
        assertEquals(0, alpha(s.getSavedStickerBitmap(), 5, 5));
        // Only the top-left corner moved, so the opposite corner (95, 95) stays opaque.
        assertEquals(255, alpha(s.getSavedStickerBitmap(), 95, 95));
        assertEquals(255, s.getBitmapAlpha());
        float[] c = at(s, 50, 50);
        // After apply, a drag on the window moves the sticker again, by 20 px here.
        drag(screen, c, new float[]{c[0] + 20, c[1]});
        assertEquals(c[0] + 20, at(s, 50, 50)[0], 0.5f);
    }

    @Test
    public void recolourFromPaletteAndBackToNone() {
        // Grey has equal channels, so a tint shows as a gap between red and blue.
        StickerView s = addSticker(Color.GRAY);
        tap(s, at(s, 50, 50));
        click(R.id.btn_frame_hair_color);
        RecyclerView list = activity.findViewById(R.id.rcv_frame_hair_color);
        // The list is measured and laid out by hand at 1000x200 so it has bound item views before
        // getChildAt(0).
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        list.getChildAt(0).performClick();
        assertEquals(1, s.getColorStickerIndex());
        int px = s.getSavedStickerBitmap().getPixel(50, 50);
        assertTrue(Color.red(px) > Color.blue(px) + 20);
        click(R.id.btn_frame_hair_color_none);
        assertEquals(Color.GRAY, s.getSavedStickerBitmap().getPixel(50, 50));
        assertEquals(0, s.getColorStickerIndex());
    }

    @Test
    public void opacityBlurMotionBlurFocalZoom() {
        StickerView s = addSticker(Color.GREEN);
        tap(s, at(s, 50, 50));
        click(R.id.btn_sticker_transparent);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_opacity)).setProgress(100);
        // Progress 100 is expected to be used as the paint alpha directly, out of 255.
        assertEquals(100, s.paint.getAlpha());
        click(R.id.btn_transparent_sticker_done);
        click(R.id.btn_sticker_blur);
        SeekBar blur = activity.findViewById(R.id.seekbar_sticker_blur);
        blur.setProgress(50);
        assertTrue(s.getBlurSticker() > 0);
        // (0, 50) is the middle of the left edge; blur softens it below full alpha, and progress 0
        // restores 255.
        assertTrue(alpha(s.getSavedStickerBitmap(), 0, 50) < 255);
        blur.setProgress(0);
        assertEquals(255, alpha(s.getSavedStickerBitmap(), 0, 50));
        click(R.id.btn_blur_sticker_done);
        click(R.id.btn_sticker_motion_blur);
        SeekBar distance = activity.findViewById(R.id.seekbar_sticker_motion_blur_distance);
        distance.setProgress(20);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself to
        // apply the motion blur.
        shadowOf(distance).getOnSeekBarChangeListener().onStopTrackingTouch(distance);
        assertEquals(20f, s.getMotionBlurDistance(), 0f);
        assertTrue(alpha(s.getSavedStickerBitmap(), 0, 50) < 255);
        // The left edge softens while the top edge (50, 0) stays opaque, so this blur is expected
        // to run horizontally only.
        assertEquals(255, alpha(s.getSavedStickerBitmap(), 50, 0));
        distance.setProgress(0);
        shadowOf(distance).getOnSeekBarChangeListener().onStopTrackingTouch(distance);
        click(R.id.btn_motion_blur_sticker_done);
        click(R.id.btn_sticker_focal_zoom);
        SeekBar horizontal = activity.findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        horizontal.setProgress(50);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_focal_zoom_vertical)).setProgress(50);
        // Both bars are set first, and then one stop callback is sent from the horizontal bar.
        shadowOf(horizontal).getOnSeekBarChangeListener().onStopTrackingTouch(horizontal);
        assertEquals(50, s.getFocalZoomHorizontal());
        // The corner (0, 0) softens while the centre stays opaque.
        assertTrue(alpha(s.getSavedStickerBitmap(), 0, 0) < 255);
        assertEquals(255, alpha(s.getSavedStickerBitmap(), 50, 50));
    }

    private TextStickerView findText() {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Returns the first text view found, or null if none.
            if (container.getChildAt(i) instanceof TextStickerView) return (TextStickerView) container.getChildAt(i);
        }
        return null;
    }

    private void typeText(String text) {
        ((EditText) activity.findViewById(R.id.add_text_input)).setText(text);
        click(R.id.add_text_done);
    }

    @Test
    public void addEditAndKeepTextAcrossRecreation() {
        click(R.id.button_pip_text);
        typeText("Hello");
        TextStickerView text = findText();
        assertEquals("Hello", text.getTextData().text);
        float[] p = {10, 10};
        text.getTextData().canvasMatrix.mapPoints(p);
        tap(text, p);
        // The second tap, 1150 ms after the first, is expected to open the text editor filled with
        // the current text.
        tap(text, p);
        assertEquals("Hello", ((EditText) activity.findViewById(R.id.add_text_input)).getText().toString());
        typeText("Hi");
        // Editing must update the same view, not add a new one.
        assertEquals(text, findText());
        assertEquals("Hi", text.getTextData().text);
        // recreate destroys and rebuilds the activity, so the text must come back from saved state
        // in new views.
        controller.recreate();
        activity = controller.get();
        container = activity.findViewById(R.id.sticker_view_container);
        assertEquals("Hi", findText().getTextData().text);
    }

    @Test
    public void saveComposesStickersAndKeepsTextOnTop() throws Exception {
        StickerView s = addSticker(Color.GREEN);
        tap(s, at(s, 50, 50));
        click(R.id.button_pip_text);
        typeText("Top");
        click(R.id.button_save_pip_image);
        // Saving finishes later. This polls for up to about 5 s until the text view is the first
        // child.
        for (int i = 0; i < 100 && !(container.getChildAt(0) instanceof TextStickerView); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After saving, only the text remains as a view; the edit panel closes and the bitmap
        // sticker is drawn into sourceBitmap.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof TextStickerView);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_sticker_edit).getVisibility());
        Bitmap result = activity.sourceBitmap;
        int green = 0;
        // Samples every 4th pixel in both directions, 1 in 16 pixels; any exact green hit comes
        // from the sticker.
        for (int y = 0; y < result.getHeight(); y += 4) {
            for (int x = 0; x < result.getWidth(); x += 4) {
                if (result.getPixel(x, y) == Color.GREEN) green++;
            }
        }
        assertTrue(green > 0);
    }

    @Test
    public void missingStickerAssetShowsErrorAndAddsNothing() {
        // Points at an asset that does not exist; the test expects a toast and no view.
        BrushItem item = new BrushItem(1, "stickers/missing.png");
        activity.onStickerSelected(item, 0);
        assertEquals(0, container.getChildCount());
        assertEquals(activity.getString(R.string.sticker_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheDeleteDialogKeepsTheSticker() {
        StickerView s = addSticker(Color.GREEN);
        // As in the first test, a press on the top-left corner opens the delete dialog; the
        // negative button keeps the sticker.
        touch(s, MotionEvent.ACTION_DOWN, at(s, 0, 0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(s, container.getChildAt(0));
    }
}
