/*
 * Robolectric tests that run the photo editor activity on a generated 600x400 PNG with known
 * colour regions. They check its bitmap, matrix and views after each action. Helpers build the
 * photo, start the editor with an intent naming the file, click views and synthesise touch events.
 * settle follows almost every action: it sleeps and idles so work done off the main thread and
 * posted back gets run. Assertions read the editor's fields directly, such as sourceBitmap,
 * imageMatrix, editorView, editorFlipper and stickerViewContainer.
 */
package crown.heart.emoji.camera.tools.trailing.high;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import beauty.picshop.crown.heart.emoji.camera.R;
import crown.heart.emoji.camera.tools.entity.inter.PermissionResultHost;
import crown.heart.emoji.camera.tools.entity.inter.SaveAndShareActivity;
import model.BrushItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the editor screen, each through the real activity on a 600x400 photo. */
@RunWith(RobolectricTestRunner.class)
public class FrameEditorActivityTest {
    static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Red on the left, blue on the right, a green strip along the bottom quarter. */
    File photo() throws Exception {
        // Regions the pixel checks rely on: red at x 0..300 and y 0..300, blue at x 300..600 and y
        // 0..300, green across y 300..400.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(RED);
        Paint paint = new Paint();
        paint.setColor(BLUE);
        canvas.drawRect(300, 0, 600, 300, paint);
        paint.setColor(GREEN);
        canvas.drawRect(0, 300, 600, 400, paint);
        // The TemporaryFolder rule deletes the file after each test.
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Each of eight rounds sleeps 30 ms of real time for other threads, then advances the looper
     * 100 ms so delayed messages run too.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    FrameEditorActivity start(Intent intent) throws Exception {
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    /**
     * These extras open the file directly with orientation 0, skipping the launcher and the
     * gallery.
     */
    FrameEditorActivity open(String path) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", path).putExtra("fromFile", true).putExtra("orientationImage", 0));
    }

    static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Where the photo shows on the editor view. */
    static RectF shown(FrameEditorActivity editor) {
        // Maps the full source rectangle through the editor's image matrix, giving the photo's
        // bounds in editorView coordinates.
        RectF rect = new RectF(0, 0, editor.sourceBitmap.getWidth(), editor.sourceBitmap.getHeight());
        editor.imageMatrix.mapRect(rect);
        return rect;
    }

    /** The whole photo shows between the header and the footer, centred between them. */
    static void between(FrameEditorActivity editor) {
        // Offsets the bounds by the editor view's window position, then compares them with the
        // header's bottom and the footer's top; the centre must match their midpoint within 1 px.
        RectF rect = shown(editor);
        int[] at = new int[2];
        editor.editorView.getLocationInWindow(at);
        rect.offset(at[0], at[1]);
        View header = editor.findViewById(R.id.pip_header), footer = editor.findViewById(R.id.pip_footer);
        assertTrue(rect.toString(), rect.top >= header.getBottom() && rect.bottom <= footer.getTop());
        assertEquals((header.getBottom() + footer.getTop()) / 2F, rect.centerY(), 1);
    }

    /** What the sticker panel hands over when a sticker is tapped: a green square. */
    static BrushItem sticker() {
        // The yellow fill is what the save test later counts as sticker pixels.
        BrushItem item = new BrushItem();
        item.setType(3);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        item.setBitmap(bitmap);
        return item;
    }

    /**
     * Builds a finger event from x,y pairs, one pointer per pair with ids 0, 1 and so on; four
     * floats give two pointers. Callers put the pointer index into the action for POINTER_DOWN and
     * POINTER_UP.
     */
    static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void opensThePickedPhotoFittedAndEndsOnAMissingOne() throws Exception {
        File photo = photo();
        // Full launch path: the launcher asks only for READ_MEDIA_IMAGES, then starts an
        // ACTION_GET_CONTENT pick on a grant. The file's URI goes back to it, and the activity it
        // starts next is the editor.
        PermissionResultHost launcher = Robolectric.buildActivity(PermissionResultHost.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, ask.requestedPermissions);
        launcher.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = gallery(launcher);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        FrameEditorActivity editor = start(shadow.getNextStartedActivity());

        // Fitted to the screen width: left edge at 0, width equal to screenWidth, and height two
        // thirds of it, so a width of 480 gives 320.
        RectF rect = shown(editor);
        assertEquals(0, rect.left, 1);
        assertEquals(editor.screenWidth, rect.width(), 1);
        assertEquals(rect.width() * 2 / 3, rect.height(), 1);
        View view = editor.editorView;
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // A quarter of the way down is inside the red and blue band; a quarter and three quarters
        // across land in red and blue respectively.
        int y = (int) (rect.top + rect.height() / 4);
        assertEquals(RED, screen.getPixel((int) (rect.width() / 4), y));
        assertEquals(BLUE, screen.getPixel((int) (rect.width() * 3 / 4), y));
        between(editor);

        // A path to a file never created makes the editor finish and toast the loading error.
        FrameEditorActivity missing = open(new File(tmp.getRoot(), "gone.png").getPath());
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotatesFlipsMovesAndPinchesThePhoto() throws Exception {
        FrameEditorActivity editor = open(photo().getPath());
        // Rotating left makes the photo 400 wide and moves its top to the left: former top-right
        // blue sits at (100,100), red at (100,500), and the green bottom strip ends up at x
        // 300..400.
        click(editor, R.id.button_straighten_rotate_left);
        assertEquals(400, editor.sourceBitmap.getWidth());
        between(editor);
        assertEquals(RED, editor.sourceBitmap.getPixel(100, 500));
        assertEquals(BLUE, editor.sourceBitmap.getPixel(100, 100));
        assertEquals(GREEN, editor.sourceBitmap.getPixel(350, 300));
        click(editor, R.id.button_straighten_rotate_right);
        assertEquals(600, editor.sourceBitmap.getWidth());
        assertEquals(RED, editor.sourceBitmap.getPixel(100, 100));
        // The first flip puts green at the top, so it mirrors top to bottom; the second then puts
        // blue at the lower left, so it mirrors left to right.
        click(editor, R.id.button_straighten_flip_horizontal);
        assertEquals(GREEN, editor.sourceBitmap.getPixel(100, 50));
        click(editor, R.id.button_straighten_flip_vertical);
        assertEquals(GREEN, editor.sourceBitmap.getPixel(100, 50));
        assertEquals(BLUE, editor.sourceBitmap.getPixel(100, 350));

        RectF before = shown(editor);
        int[] at = new int[2];
        editor.editorView.getLocationInWindow(at);
        // Activity dispatch expects window coordinates, so the photo's centre is shifted by the
        // view's window position.
        float x = at[0] + before.centerX(), y = at[1] + before.centerY();
        // A one-finger drag of 60 by 40, in two moves, must shift the photo by that same amount.
        editor.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        editor.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + 30, y + 20));
        editor.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + 60, y + 40));
        editor.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + 60, y + 40));
        RectF moved = shown(editor);
        assertEquals(before.left + 60, moved.left, 1);
        assertEquals(before.top + 40, moved.top, 1);

        // Puts pointer index 1 into the action bits so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start 200 px apart and each moves 10 px outward per step, ending 300 apart,
        // a 1.5 times span; the check asks only for more than 1.2 times the width.
        editor.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x - 100, y));
        editor.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | pointer, x - 100, y, x + 100, y));
        for (int step = 1; step <= 5; step++) {
            editor.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x - 100 - 10 * step, y, x + 100 + 10 * step, y));
        }
        editor.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | pointer, x - 150, y, x + 150, y));
        editor.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x - 150, y));
        assertTrue(shown(editor).width() > moved.width() * 1.2F);
        assertFalse("guides left on", editor.editorView.showGuides);
    }

    @Test
    public void eachToolsResultBecomesThePhoto() throws Exception {
        FrameEditorActivity editor = open(photo().getPath());
        click(editor, R.id.button_pip_crop);
        View crop = editor.findViewById(R.id.crop_view);
        // Finds the photo's right edge in the crop view if fitted and centred; a 480x640 view
        // gives scale 0.8 and edge 480. Dragging it to the centre halves the width to 300.
        float scale = Math.min(crop.getWidth() / 600F, crop.getHeight() / 400F);
        float right = (crop.getWidth() + 600 * scale) / 2, y = crop.getHeight() / 2F;
        crop.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, right, y));
        crop.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, crop.getWidth() / 2F, y));
        crop.dispatchTouchEvent(event(MotionEvent.ACTION_UP, crop.getWidth() / 2F, y));
        click(editor, R.id.screen_save);
        assertEquals(300, editor.sourceBitmap.getWidth());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("crop_fragment"));

        // Each pair is a tool button and the control that applies its result. After applying, the
        // photo must be a new bitmap and the apply control must be gone.
        int[][] tools = {{R.id.button_pip_blur, R.id.btnSave}, {R.id.button_pip_color, R.id.btnSave},
                {R.id.button_pip_brush, R.id.btnSave_brush}, {R.id.btnFrameEditorBorderBitmap, R.id.screen_save},
                {R.id.button_pip_blur_effect, R.id.btnSave}, {R.id.button_pip_glitch, R.id.screen_save},
                {R.id.button_pip_pip, R.id.screen_save}};
        for (int[] tool : tools) {
            Bitmap before = editor.sourceBitmap;
            click(editor, tool[0]);
            click(editor, tool[1]);
            assertNotSame(editor.getResources().getResourceEntryName(tool[0]), before, editor.sourceBitmap);
            assertNull(editor.findViewById(tool[1]));
        }

        click(editor, R.id.button_pip_adj);
        // Cleared first so the non-null check proves the adjust screen's done button set it.
        editor.editedBitmap = null;
        click(editor, R.id.full_edit_done);
        assertNotNull(editor.editedBitmap);
        assertFalse(editor.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT").isVisible());

        click(editor, R.id.button_overlay);
        assertEquals(8, editor.editorFlipper.getDisplayedChild());
        RecyclerView overlays = editor.findViewById(R.id.rcv_overlay_list);
        editor.editedBitmap = null;
        // Tapping an overlay row applies it at once, setting editedBitmap without a separate save.
        overlays.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertNotNull(editor.editedBitmap);

        click(editor, R.id.button_pip_sticker);
        assertEquals(3, editor.editorFlipper.getDisplayedChild());
        // Calls the sticker callback directly instead of going through the panel's list.
        editor.onStickerSelected(sticker(), 0);
        settle();
        assertEquals(1, editor.stickerViewContainer.getChildCount());
        Bitmap before = editor.sourceBitmap;
        // Saving with a sticker on screen merges it, giving a new sourceBitmap and an empty
        // sticker container.
        click(editor, R.id.button_save_pip_image);
        assertNotSame(before, editor.sourceBitmap);
        assertEquals(0, editor.stickerViewContainer.getChildCount());

        // Text added with the text tool becomes one child of the sticker container.
        click(editor, R.id.button_pip_text);
        ((EditText) editor.findViewById(R.id.add_text_input)).setText("Hi");
        click(editor, R.id.add_text_done);
        assertEquals(1, editor.stickerViewContainer.getChildCount());
    }

    @Test
    public void saveWritesThePictureWithStickerAndTextThenSharesAndQuits() throws Exception {
        FrameEditorActivity editor = open(photo().getPath());
        editor.onStickerSelected(sticker(), 0);
        click(editor, R.id.button_pip_text);
        ((EditText) editor.findViewById(R.id.add_text_input)).setText("Hello");
        click(editor, R.id.add_text_done);
        click(editor, R.id.button_save_pip_image);
        click(editor, R.id.button_save_pip_image);
        // A real sleep lets the save finish off the main thread; settle then runs what it posted
        // back.
        Thread.sleep(1000);
        settle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        // KEY_CHOOSE carries the saved file's URI as a string.
        Uri uri = Uri.parse(next.getStringExtra("KEY_CHOOSE"));
        assertTrue(uri.getPath().endsWith(".jpg"));
        Bitmap saved;
        try (java.io.InputStream in = editor.getContentResolver().openInputStream(uri)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // Samples every other pixel each way and counts near-pure red, blue, yellow and white with
        // loose thresholds that allow for JPEG colour error. This shows the photo, the sticker and
        // the text all reached the file.
        int red = 0, blue = 0, yellow = 0, white = 0;
        for (int x = 0; x < saved.getWidth(); x += 2) {
            for (int y = 0; y < saved.getHeight(); y += 2) {
                int c = saved.getPixel(x, y), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (r > 200 && g < 60 && b < 60) red++;
                if (b > 200 && r < 60 && g < 60) blue++;
                if (r > 200 && g > 200 && b < 60) yellow++;
                if (r > 220 && g > 220 && b > 220) white++;
            }
        }
        assertTrue("photo", red > 1000 && blue > 1000);
        assertTrue("sticker", yellow > 500);
        assertTrue("text", white > 20);

        // Share starts ACTION_SEND with a readable stream; save-and-quit finishes the editor and
        // toasts the save message with the directory name filled in.
        editor.startSaveTask(editor.actionShare);
        Thread.sleep(500);
        settle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(editor.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)).read() >= 0);

        editor.startSaveTask(editor.actionSaveQuit);
        Thread.sleep(500);
        settle();
        assertTrue(editor.isFinishing());
        assertEquals(String.format(editor.getString(R.string.save_image_message), editor.getString(R.string.directory)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheInnermostToolAndDiscardAsksBeforeEnding() throws Exception {
        FrameEditorActivity editor = open(photo().getPath());
        // Crop is opened from the layout panel, and back removes the crop fragment first.
        click(editor, R.id.button_pip_layout);
        click(editor, R.id.button_pip_crop);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        editor.onBackPressed();
        settle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        // Back from the layout panel, child 2, returns to child 10 without a dialog; only the next
        // back, with no tool open, asks before discarding.
        click(editor, R.id.button_pip_layout);
        assertEquals(2, editor.editorFlipper.getDisplayedChild());
        editor.onBackPressed();
        assertEquals(10, editor.editorFlipper.getDisplayedChild());
        assertNull(ShadowDialog.getLatestDialog());

        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Dismissing keeps the editor open; the cancel button raises the same dialog, and its
        // positive button finishes the activity.
        dialog.dismiss();
        assertFalse(editor.isFinishing());
        click(editor, R.id.button_cancel_pip_image);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void launcherPicksAtOnceWhenAlreadyGrantedAndNotAfterADenial() {
        PermissionResultHost denied = Robolectric.buildActivity(PermissionResultHost.class).setup().get();
        ShadowActivity.PermissionsRequest ask = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial no image pick is started.
        assertNull(gallery(denied));

        // With the permission already granted, a new launcher requests nothing and starts the pick
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PermissionResultHost granted = Robolectric.buildActivity(PermissionResultHost.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertNotNull(gallery(granted));
    }

    /** The gallery pick the activity started, if any. */
    static Intent gallery(Activity activity) {
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if ("image/*".equals(started.intent.getType())) return started.intent;
        }
        return null;
    }
}
