/*
 * Opens FrameEditorActivity on a generated 600x400 PNG and drives each editing screen with real
 * clicks and touch events, then checks the size or pixels of the activity's sourceBitmap or
 * editedBitmap. start writes the photo to the cache dir and launches the editor with its path. The
 * helpers run the paused main looper for 100 ms after each action and poll for fragments or
 * conditions that appear later. onView turns photo coordinates into screen points. Robolectric
 * does not launch activities started for a result, so each test builds them from the recorded
 * intent and passes their result back with receiveResult.
 */
package crown.heart.emoji.camera.tools.trailing.high;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import beauty.picshop.crown.heart.emoji.camera.R;
import crown.heart.emoji.camera.loader.builder.ShopActivity;
import crown.heart.emoji.camera.tools.animator.stack.CutActivity;
import crown.heart.emoji.camera.tools.entity.inter.SaveAndShareActivity;

/**
 * The screens of issue 7, each opened from FrameEditorActivity on a 600x400 photo, red left and blue
 * right (mid tones, so blends show).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * Both colours have green 60, so any mix or swap of the two halves keeps green at 60. The grey
     * rgb(60, 60, 60) appears only where the red channel comes from the blue half and the blue
     * channel from the red half.
     */
    private static final int RED = Color.rgb(200, 60, 60), BLUE = Color.rgb(60, 60, 200);
    private FrameEditorActivity activity;
    /**
     * Kept as a field because the cut test returns this same file as the picked image.
     */
    private File png;

    @Before
    public void start() throws Exception {
        png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // Columns 0..299 are red and columns 300..599 are blue, so the seam is at x = 300.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(RED);
        for (int y = 0; y < 400; y++) for (int x = 300; x < 600; x++) photo.setPixel(x, y, BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Lossless PNG at full quality, so the later assertEquals on exact colours hold after
            // the editor decodes the file.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", png.getPath()).putExtra("fromFile", true);
        // setup() takes the activity through create, start and resume; the idle() after it runs
        // what those steps posted.
        activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the paused looper's clock by 100 ms, so short delayed tasks also run, not only
        // the ones already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    /** Waits for the fragment the editor adds from its loader thread or a render task. */
    private <T extends Fragment> T fragment(String tag) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so it fails after about 5 s. The sleep gives other
        // threads real time, and idle() then runs what they posted to the main thread. A fragment
        // counts only once its view exists, because callers look up children in it at once.
        for (int i = 0; i < 100; i++) {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (f != null && f.getView() != null) return (T) f;
            Thread.sleep(50);
            idle();
        }
        throw new AssertionError("no fragment " + tag);
    }

    /**
     * Same polling as fragment(): up to 100 tries 50 ms apart, then an AssertionError.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
            idle();
        }
        throw new AssertionError("timed out");
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time equals event time and meta state is 0; each call sends a separate
        // single-pointer event.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Screen position of a photo pixel in a view that fits the photo (w x h) centred. */
    private static float[] onView(View v, int w, int h, float x, float y) {
        // s is the largest scale at which the whole photo fits. For a 1200x600 view and a 600x400
        // photo, s = min(2, 1.5) = 1.5, the photo spans 900x600 starting 150 px from the left, and
        // photo x 150 maps to 150 + 225 = 375. On a view that is not laid out (size 0), s is 0 and
        // every point maps to (0, 0).
        float s = Math.min(v.getWidth() / (float) w, v.getHeight() / (float) h);
        return new float[]{(v.getWidth() - w * s) / 2 + x * s, (v.getHeight() - h * s) / 2 + y * s};
    }

    @Test
    public void cropsThePhoto() throws Exception {
        click(activity.findViewById(R.id.button_pip_crop));
        View root = ((Fragment) fragment("crop_fragment")).getView();
        View crop = root.findViewById(R.id.crop_view);
        // The drag starts at the middle of the photo's left edge and ends 150 photo pixels to the
        // right. The test expects this to move the crop's left side in and leave 450 x 400.
        float[] from = onView(crop, 600, 400, 0, 200), to = onView(crop, 600, 400, 150, 200);
        touch(crop, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(crop, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(crop, MotionEvent.ACTION_UP, to[0], to[1]);
        click(root.findViewById(R.id.screen_save));
        // Allows 2 px for rounding between screen and photo coordinates.
        assertEquals(450, activity.sourceBitmap.getWidth(), 2);
        assertEquals(400, activity.sourceBitmap.getHeight());
        // Saving is expected to remove the crop fragment as well as replace the bitmap.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
    }

    @Test
    public void addsABorder() throws Exception {
        click(activity.findViewById(R.id.btnFrameEditorBorderBitmap));
        View root = ((Fragment) fragment("borderBitmapFragment")).getView();
        click(((ViewGroup) root.findViewById(R.id.screen_colors)).getChildAt(2));
        click(root.findViewById(R.id.screen_save));
        // Progress 20 of 100 gives 20 * 400 / 400 = 20 px on each side.
        assertEquals(640, activity.sourceBitmap.getWidth());
        assertEquals(440, activity.sourceBitmap.getHeight());
        int red = activity.getResources().obtainTypedArray(R.array.screens_border_colors).getColor(2, 0);
        // (2, 2) lies inside the 20 px border.
        assertEquals(red, activity.sourceBitmap.getPixel(2, 2));
        // (30, 30) is 10 px inside the photo, which is now shifted by 20. It shows the red half is
        // unchanged.
        assertEquals(RED, activity.sourceBitmap.getPixel(30, 30));
    }

    @Test
    public void glitchesThePhoto() throws Exception {
        click(activity.findViewById(R.id.button_pip_glitch));
        View root = ((Fragment) fragment("glitch_fragment")).getView();
        ((SeekBar) root.findViewById(R.id.screen_seek)).setProgress(100);
        click(root.findViewById(R.id.screen_save));
        Bitmap out = activity.sourceBitmap;
        assertEquals(600, out.getWidth());
        // Red is taken 150 px to the right and blue 150 px to the left: left of the seam both come
        // from the wrong half, so most of column 200 turns grey; rows of displaced slices differ.
        int grey = 0;
        // Column 200 lies 100 px left of the seam, inside the red half.
        for (int y = 0; y < 400; y++) if (out.getPixel(200, y) == Color.rgb(60, 60, 60)) grey++;
        // The count must be strictly between 200 and 400 of the 400 rows.
        assertTrue(grey > 200 && grey < 400);
    }

    @Test
    public void framesThePhotoOverItsBlurredCopy() throws Exception {
        click(activity.findViewById(R.id.button_pip_pip));
        View root = ((Fragment) fragment("pip_fragment")).getView();
        click(root.findViewById(R.id.screen_save));
        Bitmap out = activity.sourceBitmap;
        // Progress 20: the photo at 60% in the middle (120..480 x 80..320), an 8 px white frame round it.
        assertEquals(600, out.getWidth());
        // With the photo starting at x = 120, the 8 px frame covers x = 112..119, so 116 lies in
        // it.
        assertEquals(Color.WHITE, out.getPixel(116, 200));
        // The 600 px photo is drawn 360 px wide, so its seam falls at 120 + 180 = 300. x = 180 is
        // on the red side and x = 420 on the blue side.
        assertEquals(RED, out.getPixel(180, 200));
        assertEquals(BLUE, out.getPixel(420, 200));
        // (5, 5) is the blurred background near the red half. Its green stays exactly 60, since
        // both source colours have green 60. A red above 150 (RED has 200) shows it is mostly red.
        assertEquals(60, Color.green(out.getPixel(5, 5)));
        assertTrue(Color.red(out.getPixel(5, 5)) > 150);
    }

    @Test
    public void adjustsThenCancelsAnAdjustment() throws Exception {
        // The fragment already exists after setup; the adj button is expected only to show it.
        Fragment full = fragment("FULL_FRAGMENT");
        click(activity.findViewById(R.id.button_pip_adj));
        assertTrue(full.isVisible());
        View root = full.getView();
        ((TabLayout) root.findViewById(R.id.tabLayoutFilter)).getTabAt(1).select();
        idle();
        RecyclerView textures = root.findViewById(R.id.texture_RecyclerView);
        ImageView preview = root.findViewById(R.id.full_edit_preview);
        click(textures.getChildAt(1));
        // The preview may update only after background work, so this waits until the preview
        // bitmap differs from sourceBitmap.
        waitUntil(() -> !((BitmapDrawable) preview.getDrawable()).getBitmap().sameAs(activity.sourceBitmap));
        click(root.findViewById(R.id.full_edit_done));
        assertFalse(full.isVisible());
        // Done is expected to put the result in editedBitmap and leave sourceBitmap as it was,
        // which lets the next line compare them.
        Bitmap adjusted = activity.editedBitmap;
        assertFalse(adjusted.sameAs(activity.sourceBitmap));

        // The same fragment is shown again, so the earlier textures and root references still
        // point at live views.
        click(activity.findViewById(R.id.button_pip_adj));
        assertTrue(full.isVisible());
        click(textures.getChildAt(2));
        click(root.findViewById(R.id.full_edit_cancel));
        assertFalse(full.isVisible());
        // Checks the same object, not equal pixels, so cancel must not replace editedBitmap even
        // with a copy.
        assertSame(adjusted, activity.editedBitmap);
    }

    @Test
    public void addsAStickerFromThePanel() throws Exception {
        Fragment shop = fragment("ShopFragmentTab");
        click(activity.findViewById(R.id.button_pip_sticker));
        RecyclerView list = shop.getView().findViewById(R.id.shop_list);
        ViewGroup stickers = activity.findViewById(R.id.sticker_view_container);
        int count = stickers.getChildCount();
        click(list.getChildAt(0));
        assertEquals(count + 1, stickers.getChildCount());
    }

    @Test
    public void choosesAPackInTheShopScreen() throws Exception {
        Fragment shop = fragment("ShopFragmentTab");
        click(activity.findViewById(R.id.btn_sticker_shop));
        // The shadow hands back, and removes, the recorded start-for-result; its intent is then
        // used to build ShopActivity by hand.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShopActivity screen = Robolectric.buildActivity(ShopActivity.class, open).setup().get();
        ListView packs = screen.findViewById(R.id.shop_packs);
        // The name is read before the click because the editor's tab is expected to carry it.
        String name = (String) packs.getItemAtPosition(1);
        packs.performItemClick(packs.getChildAt(1), 1, 1);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Passes the shop's result intent back to the editor, which Android would do itself.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();
        TabLayout tabs = shop.getView().findViewById(R.id.shop_tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(name, tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void cutsAPartOfAPhotoIntoASticker() throws Exception {
        click(activity.findViewById(R.id.button_pip_cut));
        // The first start-for-result is the image pick; the reply returns the test's own PNG.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        // Only after the pick result does the editor start the cut screen.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CutActivity.class.getName(), open.getComponent().getClassName());
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, open).setup().get();
        idle();
        View view = cut.findViewById(R.id.cut_view);
        // A closed diamond in photo coordinates. It starts at its top vertex (300, 100), passes
        // the other three and returns to the top. Its box is x 200..400 and y 100..300, so
        // 200x200, with the seam at x 100 of the box.
        float[][] outline = {{400, 200}, {300, 300}, {200, 200}, {300, 100}};
        float[] p = onView(view, 600, 400, 300, 100);
        touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        for (float[] q : outline) {
            p = onView(view, 600, 400, q[0], q[1]);
            touch(view, MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        touch(view, MotionEvent.ACTION_UP, p[0], p[1]);
        // No idle here. The result code is checked at once, so save must set it synchronously.
        cut.findViewById(R.id.screen_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        // openFileInput reads from the app's private files directory, where the cut screen is
        // expected to have written the piece.
        Bitmap part = BitmapFactory.decodeStream(activity.openFileInput("tmp191119"));
        assertEquals(200, part.getWidth(), 2);
        // A diamond round the seam: its 200x200 box, transparent outside the outline.
        assertEquals(RED, part.getPixel(60, 100));
        assertEquals(BLUE, part.getPixel(140, 100));
        assertEquals(0, Color.alpha(part.getPixel(5, 2)));

        ViewGroup stickers = activity.findViewById(R.id.sticker_view_container);
        int count = stickers.getChildCount();
        // No data intent is passed back, yet one more sticker view is expected.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null);
        idle();
        assertEquals(count + 1, stickers.getChildCount());
    }

    @Test
    public void showsAndSharesTheSavedPicture() throws Exception {
        click(activity.findViewById(R.id.button_save_pip_image));
        Intent[] open = new Intent[1];
        // Saving finishes later, so this polls. Each getNextStartedActivity call consumes one
        // intent, so the result is stored in an array, because the lambda can only capture an
        // effectively final variable.
        waitUntil(() -> (open[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SaveAndShareActivity.class.getName(), open[0].getComponent().getClassName());
        SaveAndShareActivity screen = Robolectric.buildActivity(SaveAndShareActivity.class, open[0]).setup().get();
        ImageView image = screen.findViewById(R.id.save_share_image);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        screen.findViewById(R.id.save_share_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Share is expected to start a chooser wrapping an ACTION_SEND intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must be the very URI string the editor passed as KEY_CHOOSE.
        assertEquals(open[0].getStringExtra("KEY_CHOOSE"), stream.toString());
        assertEquals("content", stream.getScheme());
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.directory)), stream.getLastPathSegment());
        // Bytes read through the content URI must equal the file under Pictures/<directory>, so
        // the URI must resolve to the saved file.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), screen.getContentResolver().openInputStream(stream).readAllBytes());
    }
}
