/*
 * Robolectric tests that drive FrameEditorActivity on a solid grey 600 by 400 photo. After clicks
 * on the overlay panel, the adjustment screen and the overlay editor, they check the pixels of the
 * activity's edited and source bitmaps, adapter item counts and view visibility. The photo is
 * rebuilt before each test, written to the cache directory and passed by path in the start intent.
 * Some renders finish off the main thread, so the tests drain the main looper and poll with await.
 * Expected colours come from the app's own overlay and texture drawables through integer blend
 * formulas, with a tolerance of 3 per channel.
 */
package crown.heart.emoji.camera.tools.trailing.high;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import com.photo.frame.async.MyAsyncTask;
import com.photo.frame.collageFunction.helper.Parameter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import beauty.picshop.crown.heart.emoji.camera.R;
import crown.heart.emoji.camera.tools.entity.inter.AppResources;
import crown.heart.emoji.camera.tools.entity.inter.FilterEffectFragment;
import crown.heart.emoji.camera.tools.entity.inter.OverlayEditorFragment;
import crown.heart.emoji.camera.tools.entity.inter.PermissionResultHost;
import crown.heart.emoji.camera.update.viewholder.configs.StickerView;
import eraser.EraserStickerView;

/** The overlay jobs (issue 6), run from FrameEditorActivity on a grey photo. */
@RunWith(RobolectricTestRunner.class)
public class OverlayJobsTest {
    /**
     * All three channels of the test photo use this value, and expected blends are computed from
     * it; for example, screen(100, 200) = 100 + 200 - 20000 / 255 = 300 - 78 = 222.
     */
    private static final int GREY = 100;
    /**
     * Set by start or by the launcher test; tests read its editedBitmap, sourceBitmap and
     * editorView fields directly.
     */
    private FrameEditorActivity activity;
    private Bitmap photo;

    @Before
    public void makePhoto() throws Exception {
        // Runs before every test, so each test starts from a fresh bitmap that no earlier render
        // has touched.
        photo = solid(600, 400, Color.rgb(GREY, GREY, GREY));
    }

    private File write(Bitmap bmp, String name) throws Exception {
        // Each call with the same name overwrites the same cache file; PNG is lossless, so the
        // grey value survives the round trip exactly.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private void start(boolean openOverlay) throws Exception {
        // The last test expects the overlay editor fragment to be present right after start when
        // openOverlay is true; the other tests pass false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", write(photo, "photo.png").getPath())
                .putExtra("fromFile", true).putExtra("openOverlay", openOverlay);
        // setup runs the create, start and resume steps; the following idle then runs work those
        // steps posted to the main looper.
        activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        idle();
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background renders finish until the condition holds (or 5 s pass). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 250 tries with a 20 ms sleep each gives about 5 s. Each try idles first, so results
        // posted back from background threads are delivered before the check. On timeout the
        // method returns false, so assertTrue fails instead of the test hanging.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean near(int color, int r, int g, int b) {
        // A tolerance of 3 per channel absorbs rounding differences between the app's blend and
        // the integer formulas here; alpha is not compared.
        return Math.abs(Color.red(color) - r) <= 3 && Math.abs(Color.green(color) - g) <= 3 && Math.abs(Color.blue(color) - b) <= 3;
    }

    private static int screen(int a, int b) {
        // This is a per-channel screen blend in 0..255 integer arithmetic; the result is never
        // below either input, and screen(0, b) == b and screen(255, b) == 255.
        return a + b - a * b / 255;
    }

    private static Bitmap shown(View item, int imageId) {
        // Throws ClassCastException if the item's image is not a BitmapDrawable, so a missing
        // thumbnail fails loudly.
        return ((BitmapDrawable) ((ImageView) item.findViewById(imageId)).getDrawable()).getBitmap();
    }

    /** The grey photo screened with the centre colour of overlay table entry 1. */
    private int[] overlayOnGrey() {
        // The expectation is read from the decoded resource instead of being hard-coded, so it
        // follows whatever image sits at index 1 of the table.
        Bitmap overlay = BitmapFactory.decodeResource(activity.getResources(), AppResources.overlayDrawables[1]);
        int c = overlay.getPixel(20, 13);
        return new int[]{screen(GREY, Color.red(c)), screen(GREY, Color.green(c)), screen(GREY, Color.blue(c))};
    }

    private RecyclerView pickOverlay(int position) {
        activity.findViewById(R.id.button_overlay).performClick();
        // The idle lets the list lay out; until then getChildAt returns null. getChildAt counts
        // visible children, so position matches the adapter position only while the list is
        // unscrolled.
        idle();
        RecyclerView list = activity.findViewById(R.id.rcv_overlay_list);
        list.getChildAt(position).performClick();
        return list;
    }

    private static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // A programmatic setProgress reports fromUser false and never fires onStopTrackingTouch,
        // so the stop-tracking callback is invoked by hand to deliver the change as a finished
        // drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void overlayPanelBlendsOverlayChangesStrengthAndItemZeroRemovesIt() throws Exception {
        start(false);
        RecyclerView list = pickOverlay(1);
        int[] e = overlayOnGrey();
        // Pixel (300, 200) is the centre of the 600 by 400 photo; the panel must also show the
        // strength row once an overlay is chosen.
        assertTrue(await(() -> activity.editedBitmap != null && near(activity.editedBitmap.getPixel(300, 200), e[0], e[1], e[2])));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_editor_overlay_transparent).getVisibility());

        // Item 0 must clear editedBitmap at once, without waiting for a render, and hide the
        // strength row.
        list.getChildAt(0).performClick();
        assertNull(activity.editedBitmap);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_editor_overlay_transparent).getVisibility());
        activity.findViewById(R.id.button_straighten_rotate_left).performClick();
        // This fixed wait of ten idles with 30 ms sleeps, instead of await, accepts either
        // outcome: no edited bitmap or a plain grey one. After the left turn the photo is 400 by
        // 600, so (200, 300) is its centre.
        for (int i = 0; i < 10; i++, Thread.sleep(30)) idle();
        assertTrue("overlay back", activity.editedBitmap == null || near(activity.editedBitmap.getPixel(200, 300), GREY, GREY, GREY));

        // Picking the overlay again on the turned photo must give the same blend at the new
        // centre.
        list.getChildAt(1).performClick();
        assertTrue(await(() -> activity.editedBitmap != null && near(activity.editedBitmap.getPixel(200, 300), e[0], e[1], e[2])));
        // The last change shows even when it comes while the render of an earlier one is running.
        slide(activity.findViewById(R.id.skb_overlay_transparent), 128);
        // The test waits until this task's background body has run, then sends strength 0 while
        // the strength-128 render may still be busy. The final pixel must be plain grey, which is
        // the last requested state.
        CountDownLatch rendered = new CountDownLatch(1);
        new MyAsyncTask<Void, Void, Void>() {
            @Override public Void doInBackground(Void... none) { rendered.countDown(); return null; }
        }.execute();
        rendered.await();
        slide(activity.findViewById(R.id.skb_overlay_transparent), 0);
        assertTrue(await(() -> near(activity.editedBitmap.getPixel(200, 300), GREY, GREY, GREY)));
    }

    /** Opens the editor's adjustment screen and returns the FilterEffectFragment inside it. */
    private FilterEffectFragment openAdjust() {
        activity.findViewById(R.id.button_pip_adj).performClick();
        idle();
        // Assumes the FilterEffectFragment is the first child fragment of the FULL_FRAGMENT
        // screen.
        return (FilterEffectFragment) adjust().getChildFragmentManager().getFragments().get(0);
    }

    private Fragment adjust() {
        return activity.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
    }

    @Test
    public void newSourceKeepsBeautyTextureAndSecondaryOverlay() throws Exception {
        start(false);
        RecyclerView beauty = openAdjust().getView().findViewById(R.id.beauty_RecyclerView);
        beauty.getChildAt(2).performClick(); // the second catalog filter: brightness +30
        // Done must leave the brightened picture in editedBitmap, so the crop to 300 by 200 keeps
        // the brightness: 100 + 30 = 130 per channel.
        adjust().getView().findViewById(R.id.full_edit_done).performClick();
        activity.editorView.cropBitmap(0, 0, 300, 200);
        assertEquals(300, activity.editedBitmap.getWidth());
        assertTrue(near(activity.editedBitmap.getPixel(150, 100), GREY + 30, GREY + 30, GREY + 30));

        pickOverlay(1);
        int[] e = overlayOnGrey();
        assertTrue(await(() -> near(activity.editedBitmap.getPixel(150, 100), e[0], e[1], e[2])));
        // A texture index set through a Parameter, followed by a second crop to 150 by 100, must
        // multiply the overlaid picture by the texture.
        Parameter parameter = new Parameter();
        parameter.selectedTextureIndex = 22; // a MULTIPLY texture with a mid-grey centre
        activity.editorView.setEditParameter(parameter);
        activity.editorView.cropBitmap(0, 0, 150, 100);
        // Only the red channel of the texture is read and used for all three channels. The
        // expected value is e * t / 255; for example, e = 222 and t = 128 give 111.
        int t = Color.red(BitmapFactory.decodeResource(activity.getResources(), AppResources.textureDrawables[22]).getPixel(20, 15));
        assertTrue(await(() -> activity.editedBitmap.getWidth() == 150
                && near(activity.editedBitmap.getPixel(75, 50), e[0] * t / 255, e[1] * t / 255, e[2] * t / 255)));
    }

    @Test
    public void filterListsShowThumbnailsAndSelect() throws Exception {
        start(false);
        FilterEffectFragment fragment = openAdjust();
        View root = fragment.getView();
        RecyclerView beauty = root.findViewById(R.id.beauty_RecyclerView);
        // The beauty list is expected to hold five items. Child 0 shows the untouched photo at
        // thumbnail_size, and the 0.5 delta covers the float dimension against an int width.
        assertEquals(5, beauty.getAdapter().getItemCount());
        Bitmap none = shown(beauty.getChildAt(0), R.id.filter_image);
        assertEquals(activity.getResources().getDimension(R.dimen.thumbnail_size), none.getWidth(), 0.5);
        assertTrue(near(none.getPixel(10, 10), GREY, GREY, GREY));
        // Child 1's thumbnail must be 15 brighter: 115 per channel.
        assertTrue(near(shown(beauty.getChildAt(1), R.id.filter_image).getPixel(10, 10), GREY + 15, GREY + 15, GREY + 15));

        ((TabLayout) root.findViewById(R.id.tabLayoutFilter)).getTabAt(1).select();
        idle();
        RecyclerView textures = root.findViewById(R.id.texture_RecyclerView);
        assertEquals(AppResources.textureDrawables.length, textures.getAdapter().getItemCount());
        assertTrue(near(shown(textures.getChildAt(0), R.id.filter_image).getPixel(5, 5), GREY, GREY, GREY));
        assertTrue(!near(shown(textures.getChildAt(2), R.id.filter_image).getPixel(5, 5), GREY, GREY, GREY));

        textures.getChildAt(2).performClick();
        // The click must store the index in the fragment's parameter, show the texture row and
        // re-render the preview; the preview renders asynchronously, hence await.
        assertEquals(2, fragment.parameter.selectedTextureIndex);
        assertEquals(View.VISIBLE, root.findViewById(R.id.llTexture).getVisibility());
        ImageView preview = adjust().getView().findViewById(R.id.full_edit_preview);
        assertTrue(await(() -> !near(((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(10, 10), GREY, GREY, GREY)));

        // Cancel, then turn the photo. Reopening the screen must rebuild the thumbnails from the
        // turned picture, so the test expects them taller than wide.
        activity.findViewById(R.id.full_edit_cancel).performClick();
        idle();
        activity.findViewById(R.id.button_straighten_rotate_left).performClick();
        View page = openAdjust().getView();
        ((TabLayout) page.findViewById(R.id.tabLayoutFilter)).getTabAt(0).select();
        // idleFor moves the main looper clock forward 100 ms, so delayed posts run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap turned = shown(((RecyclerView) page.findViewById(R.id.beauty_RecyclerView)).getChildAt(0), R.id.filter_image);
        assertTrue("thumbnails of the turned photo", turned.getHeight() > turned.getWidth());
    }

    @Test
    public void launcherStartedWithOpenOverlayOpensTheOverlayEditorOnThePickedPhoto() throws Exception {
        // With the media permission already granted, the launcher can go straight to the gallery
        // pick without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PermissionResultHost launcher = Robolectric.buildActivity(PermissionResultHost.class,
                new Intent(RuntimeEnvironment.getApplication(), PermissionResultHost.class).putExtra("openOverlay", true)).setup().get();
        // The gallery intent comes from FrameEditorActivityTest.gallery, and a file Uri of the
        // grey photo stands in as the picked result.
        shadowOf(launcher).receiveResult(FrameEditorActivityTest.gallery(launcher), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(write(photo, "photo.png"))));
        // The launcher's next started intent is replayed to build the editor, so its extras are
        // the ones under test.
        activity = Robolectric.buildActivity(FrameEditorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        View root = activity.getSupportFragmentManager().findFragmentByTag("overlayFragment").getView();
        ViewGroup stickers = root.findViewById(R.id.llStickerContainer);
        Bitmap shown = ((StickerView) stickers.getChildAt(0)).getSavedStickerBitmap();
        // The first sticker must hold the picked photo at full size, 600 wide and still grey.
        assertEquals(600, shown.getWidth());
        assertTrue(near(shown.getPixel(300, 200), GREY, GREY, GREY));
    }

    @Test
    public void overlayEditorComposesBackgroundAndErasedSticker() throws Exception {
        start(true);
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("overlayFragment");
        View root = editor.getView();
        RecyclerView backgrounds = root.findViewById(R.id.reBackground);
        assertEquals(3, backgrounds.getAdapter().getItemCount());
        View item = backgrounds.getChildAt(2);
        // The colour of the background thumbnail is read before the click and compared with the
        // saved picture's corner at the end.
        int background = shown(item, R.id.brush_image).getPixel(1, 1);
        item.performClick();

        root.findViewById(R.id.llPhoto).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // llPhoto starts a pick for result. Feeding back a 200 by 200 red PNG adds a sticker as
        // the container's last child.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(write(solid(200, 200, Color.RED), "red.png"))));
        ViewGroup stickers = root.findViewById(R.id.llStickerContainer);
        StickerView red = (StickerView) stickers.getChildAt(stickers.getChildCount() - 1);

        ((SeekBar) root.findViewById(R.id.sbOpacity)).setProgress(80);
        // Opacity 80 maps to an alpha of 255 * 80 / 100 = 204.
        assertEquals(204, red.getBitmapAlpha());
        ((SeekBar) root.findViewById(R.id.sbBlur)).setProgress(0);
        // With blur 0, the sticker's edge pixel at (0, 100) must stay fully opaque.
        assertEquals(255, Color.alpha(red.getSavedStickerBitmap().getPixel(0, 100)));

        root.findViewById(R.id.llEraser).performClick();
        EraserStickerView eraser = (EraserStickerView) stickers.getChildAt(stickers.getChildCount() - 1);
        float[] centre = {100, 100};
        // The bitmap centre (100, 100) is mapped through the sticker's canvasMatrix to view
        // coordinates, so the touches land on that bitmap pixel.
        red.getStickerData().canvasMatrix.mapPoints(centre);
        long now = SystemClock.uptimeMillis();
        eraser.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, centre[0], centre[1], 0));
        // A down and an up at the same point must erase at least the touched pixel.
        assertEquals(0, Color.alpha(eraser.getSourceBitmap().getPixel(100, 100)));
        // Undo must restore alpha 255 and redo must erase it again. Done then copies the erased
        // bitmap to the red sticker, keeps (100, 40) opaque and keeps the opacity at 204.
        root.findViewById(R.id.btn_eraser_undo).performClick();
        assertEquals(255, Color.alpha(eraser.getSourceBitmap().getPixel(100, 100)));
        root.findViewById(R.id.btn_eraser_redo).performClick();
        root.findViewById(R.id.btn_eraser_sticker_done).performClick();
        assertEquals(0, Color.alpha(red.getSavedStickerBitmap().getPixel(100, 100)));
        assertEquals(255, Color.alpha(red.getSavedStickerBitmap().getPixel(100, 40)));
        assertEquals(204, red.getBitmapAlpha());

        root.findViewById(R.id.llEraser).performClick();
        View panel = root.findViewById(R.id.ll_sticker_edit_eraser);
        // Back handling is layered. The first back must only hide the eraser panel and keep the
        // editor; the second must show the discard dialog. The dialog is dismissed so the editor
        // stays for saving.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertTrue(editor.isAdded());
        activity.onBackPressed();
        Dialog discard = ShadowDialog.getLatestDialog();
        assertTrue(discard.isShowing());
        discard.dismiss();

        float[] m = new float[9];
        ((OverlayEditorFragment.CanvasView) ((ViewGroup) root.findViewById(R.id.layout)).getChildAt(0)).getMatrixValues(m);
        Matrix toPicture = new Matrix();
        toPicture.setValues(m);
        // The canvas view matrix is inverted to map view coordinates to picture coordinates. The
        // sticker points go through canvasMatrix first, then into the picture.
        toPicture.invert(toPicture);
        float[] points = {100, 100, 100, 40}; // the erased centre and a kept point of the red photo
        red.getStickerData().canvasMatrix.mapPoints(points);
        toPicture.mapPoints(points);
        // Save must write the composed picture into sourceBitmap and remove the overlay editor
        // fragment.
        root.findViewById(R.id.btnSave).performClick();
        idle();
        Bitmap saved = activity.sourceBitmap;
        assertEquals(60, saved.getWidth());
        assertEquals(background, saved.getPixel(1, 1));
        int hole = saved.getPixel((int) points[0], (int) points[1]);
        int kept = saved.getPixel((int) points[2], (int) points[3]);
        // The kept point must show the red photo. At the hole, a green value above 100, which the
        // red photo never has, shows that something other than the photo shows through.
        assertTrue(Color.red(kept) > 200 && Color.green(kept) < 60);
        assertTrue(Color.green(hole) > 100);
        float[] shownCorners = {0, 0, saved.getWidth(), saved.getHeight()};
        // Inverting again restores the picture-to-view matrix, so the saved picture's corners map
        // to view coordinates. Offset by the layout's top, they must lie between the header and
        // the menu.
        toPicture.invert(toPicture);
        toPicture.mapPoints(shownCorners);
        int top = root.findViewById(R.id.layout).getTop();
        assertTrue("background between header and menu", top + shownCorners[1] >= root.findViewById(R.id.btnBack).getBottom()
                && top + shownCorners[3] <= root.findViewById(R.id.overlay_menu).getTop());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("overlayFragment"));
    }
}
