/*
 * Drives the photo editor's tool screens under Robolectric. Each test writes a small painted PNG
 * to the cache, opens FrameEditorActivity on it, clicks a tool button and then feeds real touch
 * events and seek-bar changes into the tool's view. The checks read pixels from the tool's mask or
 * preview bitmap, and from editor.sourceBitmap after save, and confirm that the tool fragment is
 * gone by its tag. Every open and click is followed by idle(), so that work the editor posts to
 * the main looper has run before anything is asserted.
 */
package app.brush;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import beauty.picshop.crown.heart.emoji.camera.R;
import crown.heart.emoji.camera.active.differ.BrushView;
import crown.heart.emoji.camera.policy.connection.program.MotionBlurView;
import crown.heart.emoji.camera.process.invoke.EraserProcessor;
import crown.heart.emoji.camera.tools.trailing.high.FrameEditorActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The blur, colour-splash, brush and effect tools, each opened from the editor's tool button. */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {
    /**
     * The activity under test; each open() call replaces it, and every helper below reads its
     * views and fragments.
     */
    private FrameEditorActivity editor;

    /** Opens the editor on a PNG whose pixel (x, y) is paint.color(x, y). */
    private void open(int w, int h, java.util.function.BiFunction<Integer, Integer, Integer> paint) throws Exception {
        // ARGB_8888 combined with lossless PNG keeps each painted colour exact, so later checks
        // can compare exact pixel values such as 0 for black.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) b.setPixel(x, y, paint.apply(x, y));
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", f.getAbsolutePath()).putExtra("fromFile", true);
        // setup() takes the activity through create, start and resume, so the editor has begun
        // loading the file before idle() lets its posted work finish.
        editor = Robolectric.buildActivity(FrameEditorActivity.class, i).setup().get();
        idle();
    }

    private void idle() throws InterruptedException {
        // Five rounds of a 50 ms real sleep followed by 100 ms of looper time: the sleep gives
        // work on other threads time to post back, and idleFor then runs what was posted,
        // including delayed tasks that fall due within the window.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private View tool(int button, String tag) throws InterruptedException {
        editor.findViewById(button).performClick();
        idle();
        // A missing fragment fails the test with the tag as its message, before getView() could
        // throw on null.
        Fragment f = editor.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getView();
    }

    private void click(View root, int id) throws InterruptedException {
        root.findViewById(id).performClick();
        idle();
    }

    private static <T> T child(View root, int container, Class<T> type) {
        ViewGroup g = root.findViewById(container);
        // Only direct children of the container are checked, and the first one of the type is
        // returned; deeper descendants are never searched.
        for (int i = 0; i < g.getChildCount(); i++) if (type.isInstance(g.getChildAt(i))) return type.cast(g.getChildAt(i));
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both the current uptime, and the trailing 0 is the meta
        // state; the coordinates are local to the view that receives the event.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger drawn from (x0, y0) to (x1, y1) in ten steps. */
    private static void swipe(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // The integer steps 1 to 10 land exactly on (x1, y1) at the last move, so the stroke ends
        // where UP is sent; for example, 0 to 200 advances 20 per step.
        for (int i = 1; i <= 10; i++) touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /** A tap on a seek bar at the given fraction, as a user makes it. */
    private static void drag(View root, int id, float fraction) {
        SeekBar s = root.findViewById(id);
        // The track lies between the paddings, so a fraction of 1 lands at the track's right end;
        // for example, padding 10 on each side and width 220 give x = 10 + 1 × 200 = 210.
        float x = s.getPaddingLeft() + fraction * (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight());
        // Unlike setProgress, the value here comes through the bar's own touch handling, the way a
        // user's tap would set it.
        touch(s, MotionEvent.ACTION_DOWN, x, s.getHeight() / 2f);
        touch(s, MotionEvent.ACTION_UP, x, s.getHeight() / 2f);
    }

    private static boolean grey(int c) {
        // Equal red, green and blue means the pixel has no hue, which is how the tests recognise
        // desaturated or blurred grey pixels.
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    /** The first row whose middle pixel the eraser took out of the layer. */
    private static int erasedRow(EraserProcessor p, int from) {
        // Only the middle column is scanned, from row from downward. An alpha below 40 counts as
        // erased, which lets soft stroke edges count, and -1 means no such row.
        Bitmap m = p.getMaskBitmap();
        for (int y = from; y < m.getHeight(); y++) if (Color.alpha(m.getPixel(m.getWidth() / 2, y)) < 40) return y;
        return -1;
    }

    @Test
    public void blurPaintsBlurUndoesSavesAndBacksOut() throws Exception {
        // Left half black and right half white, so the boundary at x = 100 gives the blur
        // something to mix; a blurred pixel near it turns grey.
        open(200, 200, (x, y) -> x < 100 ? Color.BLACK : Color.WHITE);
        View root = tool(R.id.button_pip_blur, "blur_fragment");
        EraserProcessor p = child(root, R.id.linear, EraserProcessor.class);
        ((SeekBar) root.findViewById(R.id.tools_size)).setProgress(30);
        ImageView preview = root.findViewById(R.id.copedImage);
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        ((SeekBar) root.findViewById(R.id.tools_hardness)).setProgress(90);
        TabLayout tabs = root.findViewById(R.id.tablayout_cut);
        // The blur-level bar is changed while tab 1 is showing, and tab 0 is selected again before
        // the strokes; each switch is followed by idle() so the tab change has taken effect.
        tabs.getTabAt(1).select();
        idle();
        ((SeekBar) root.findViewById(R.id.tools_blur_level)).setProgress(100);
        tabs.getTabAt(0).select();
        idle();
        int h = p.getHeight(), w = p.getWidth();
        // Two horizontal strokes 80 view pixels apart. The first is found by scanning from the
        // top, and the second is searched from 60 rows below the first so the first stroke's band
        // is skipped.
        swipe(p, 0, h / 2f - 40, w, h / 2f - 40);
        int row = erasedRow(p, 0);
        assertTrue(row > 0);
        swipe(p, 0, h / 2f + 40, w, h / 2f + 40);
        int second = erasedRow(p, row + 60);
        assertTrue(second > row);
        click(root, R.id.tools_undo);
        // After undo no erased row remains from row + 60 down, so undo removed only the second
        // stroke; the first stroke stays and is what gets blurred.
        assertEquals(-1, erasedRow(p, row + 60));
        // A column just left of the mask's centre, on the black side of the boundary; the sharp
        // check below shows it is still pure black where nothing was painted.
        int edge = p.getMaskBitmap().getWidth() / 2 - 15;
        click(root, R.id.btnSave);
        Bitmap out = editor.sourceBitmap;
        int blurred = Color.red(out.getPixel(edge, row + 5)), sharp = Color.red(out.getPixel(edge, row + 60));
        // Black is 0 and white 255, so a red value strictly between 45 and 128 shows white mixed
        // into the black while the pixel stays darker than mid-grey. Row + 60, whose stroke was
        // undone, must stay exactly 0.
        assertTrue("blurred " + blurred, blurred > 45 && blurred < 128);
        assertEquals(0, sharp);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("blur_fragment"));

        // Opening the tool again and pressing back must leave the editor holding the same bitmap
        // object that the earlier save produced.
        root = tool(R.id.button_pip_blur, "blur_fragment");
        click(root, R.id.btnBack);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("blur_fragment"));
        assertSame(out, editor.sourceBitmap);
    }

    @Test
    public void colorSplashKeepsColourOnlyWherePainted() throws Exception {
        // A tall, uniform strong red picture: any grey pixel after save was desaturated, and any
        // pixel that is still red kept its colour.
        open(200, 600, (x, y) -> Color.rgb(220, 30, 30));
        View root = tool(R.id.button_pip_color, "blur_fragment");
        EraserProcessor p = child(root, R.id.linear, EraserProcessor.class);
        // A stroke across the middle marks the band that keeps its colour; its first erased row is
        // found from the top.
        swipe(p, 0, p.getHeight() / 2f, p.getWidth(), p.getHeight() / 2f);
        int row = erasedRow(p, 0), x = p.getMaskBitmap().getWidth() / 2;
        assertTrue(row > 0);
        int[] panel = new int[2];
        // The window position of the control panel's top edge; the swipe below is sent to the
        // decor view in window coordinates, so it goes through the window's hit testing rather
        // than straight to the processor view.
        root.findViewById(R.id.content).getLocationInWindow(panel);
        // A finger just above the control panel reaches the picture's last row.
        swipe(editor.getWindow().getDecorView(), 0, panel[1] - 1, root.getWidth(), panel[1] - 1);
        click(root, R.id.btnSave);
        Bitmap out = editor.sourceBitmap;
        int c = out.getPixel(x, row + 5), last = out.getPixel(x, out.getHeight() - 1);
        assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 40);
        // Row 2 lies far from both strokes, so it must have lost its colour.
        assertTrue(grey(out.getPixel(x, 2)));
        assertTrue(Integer.toHexString(last), Color.red(last) > 200 && Color.green(last) < 40);
    }

    @Test
    public void brushDrawsStampsSolidHardGlowAndErases() throws Exception {
        // A solid dark blue base, so every stroke colour differs from it and untouched pixels
        // equal it exactly.
        open(200, 200, (x, y) -> Color.rgb(0, 0, 120));
        View root = tool(R.id.button_pip_brush, "brushFragment");
        BrushFragment bf = (BrushFragment) editor.getSupportFragmentManager().findFragmentByTag("brushFragment");
        BrushView view = child(root, R.id.linear_brushes, BrushView.class);
        // The fragment's matrix maps bitmap coordinates to view coordinates; line() uses it so
        // that each stroke lands on a chosen bitmap row.
        Matrix m = bf.matrix;
        TabLayout tabs = root.findViewById(R.id.tablayout_brushes);
        int red = Color.parseColor("#F44336"), base = Color.rgb(0, 0, 120);
        // One bitmap row for each stroke setting, in the order drawn: the starting tab, tab 2 with
        // colour 3, tab 3, and tab 4.
        int[] rows = {40, 110, 180, 250};
        // The first stroke uses the starting tab and colour; the check at (160, 40) expects a
        // bright pixel with red above 200 and green above 150.
        line(view, m, rows[0], 20, 300);
        tabs.getTabAt(3).select();
        tabs.getTabAt(2).select();
        idle();
        RecyclerView colors = root.findViewById(R.id.listBrushes);
        // Picks the colour at list position 3; the checks below expect #F44336 wherever the later
        // solid strokes land.
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        line(view, m, rows[1], 20, 300);
        tabs.getTabAt(3).select();
        line(view, m, rows[2], 20, 300);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float[] bottom = {20, 300, 300, 300};
        // Maps bitmap row 300, from x 20 to 300, into view coordinates; adding the view's window
        // offset then turns them into the window coordinates the decor-view swipe needs.
        m.mapPoints(bottom);
        // The picture's lowest rows lie under no slider: a finger on the screen paints them.
        swipe(editor.getWindow().getDecorView(), bottom[0] + at[0], bottom[1] + at[1], bottom[2] + at[0], bottom[3] + at[1]);
        tabs.getTabAt(4).select();
        line(view, m, rows[3], 20, 300);
        tabs.getTabAt(1).select();
        idle();
        // A tab 1 stroke from x 0 to 150 on row 110 erases the left part of the red tab 2 stroke:
        // (100, 110) is back to the base colour, while (250, 110) stays red.
        line(view, m, rows[1], 0, 150);
        click(root, R.id.btnSave_brush);
        Bitmap out = editor.sourceBitmap;
        int stamp = out.getPixel(160, rows[0]);
        assertTrue(Integer.toHexString(stamp), Color.red(stamp) > 200 && Color.green(stamp) > 150);
        assertEquals(base, out.getPixel(100, rows[1]));
        assertEquals(red, out.getPixel(250, rows[1]));
        // Row 180 (tab 3) and row 300 (the screen swipe) are solid red, while row 250 (tab 4) is
        // white along its centre.
        assertEquals(red, out.getPixel(160, rows[2]));
        assertEquals(red, out.getPixel(160, 300));
        assertEquals(Color.WHITE, out.getPixel(160, rows[3]));
        // 18 rows off the tab 4 stroke's centre lies in its glow: red above 20 shows colour spread
        // beyond the white core, yet the pixel is not the solid stroke red.
        int halo = out.getPixel(160, rows[3] + 18);
        assertTrue(Integer.toHexString(halo), Color.red(halo) > 20 && halo != red);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("brushFragment"));
    }

    /** A horizontal stroke along bitmap row y from x0 to x1, through the fragment's matrix. */
    private static void line(View v, Matrix m, float y, float x0, float x1) {
        // mapPoints transforms the pair in place, so p holds view coordinates after the call.
        float[] p = {x0, y, x1, y};
        m.mapPoints(p);
        swipe(v, p[0], p[1], p[2], p[3]);
    }

    @Test
    public void effectBlursFocalMotionRadialSavesAndCloses() throws Exception {
        // Vertical stripes 4 pixels wide, alternating black and white, so any blur mixes them into
        // grey and a changed pixel is easy to spot.
        open(200, 200, (x, y) -> (x / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
        View root = tool(R.id.button_pip_blur_effect, "effect_fragment");
        MotionBlurView view = child(root, R.id.layout, MotionBlurView.class);
        // The radial icon already has its image before any blur mode is chosen.
        assertNotNull(((ImageView) root.findViewById(R.id.imvRadius)).getDrawable());
        int src = editor.sourceBitmap.getPixel(2, 2);
        // At full focal distance, (2, 2) lies in the first stripe (2 / 4 = 0, even) and starts
        // black, so it must come out a grey other than black, while the centre pixel stays exactly
        // as in the source.
        drag(root, R.id.DistanceFocal, 1f);
        Bitmap focal = view.getBitmap();
        // c = width / 2 serves as both x and y, which is the centre when the output is square like
        // the 200 by 200 input.
        int c = focal.getWidth() / 2;
        assertTrue(grey(focal.getPixel(2, 2)) && focal.getPixel(2, 2) != src);
        assertEquals(editor.sourceBitmap.getPixel(c, c), focal.getPixel(c, c));
        click(root, R.id.imvMotion);
        drag(root, R.id.seekBarMotion, 1f);
        // If the bitmap is 200 wide, c + 1 = 101 falls in stripe 101 / 4 = 25, an odd and
        // therefore white stripe, so a red value between 40 and 215 shows black pulled in from the
        // neighbouring stripes.
        int motion = view.getBitmap().getPixel(c + 1, c);
        assertTrue(Integer.toHexString(motion), Color.red(motion) > 40 && Color.red(motion) < 215);
        click(root, R.id.imvRadius);
        drag(root, R.id.seekBarRadial, 1f);
        Bitmap radial = view.getBitmap();
        // After radial blur, the pixel at the left edge of the middle row must differ from the
        // source.
        assertNotEquals(editor.sourceBitmap.getPixel(2, c), radial.getPixel(2, c));
        click(root, R.id.btnSave);
        // Save gives the editor the view's current bitmap object itself, not a copy.
        assertSame(radial, editor.sourceBitmap);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("effect_fragment"));

        root = tool(R.id.button_pip_blur_effect, "effect_fragment");
        click(root, R.id.btnBack);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("effect_fragment"));
        // Back leaves sourceBitmap as the very object that the earlier save stored.
        assertSame(radial, editor.sourceBitmap);
    }
}
