/*
 * Hosts a single-photo editor: onCreate reads the launch extras, loads the photo (or a cut-out
 * image decoded from a private temp file) into sourceBitmap, builds an EditorCanvasView that draws
 * it, and then opens whichever tool the extras request. Tool fragments such as crop, blur, glitch,
 * PIP, brush, border and the full adjustment panel receive sourceBitmap or its filtered preview
 * editedBitmap. Their callbacks hand results back through setFensaZoBitmap or onEffectApplied,
 * which replace the source and re-fit the view. Stickers are child views of stickerViewContainer
 * whose matrices follow imageMatrix through getCombinedMatrix, and ComposeBitmapTask flattens them
 * into the photo when sticker editing ends. A ViewFlipper of footer panels is switched by
 * showEditorPanel, and SaveImageTask renders the scene off-screen and stores it.
 */
package crown.heart.emoji.camera.tools.trailing.high;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.photo.frame.async.MyAsyncTask;
import com.photo.frame.collageFunction.helper.Parameter;
import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;
import com.safedk.android.utils.Logger;

import adapter.BrushAdapter;
import analytics.EventTracker;
import beauty.picshop.crown.heart.emoji.camera.R;
import app.fensazo.FensaZoFragment;
import blurring.BlurParams;
import blurring.BlurProcessor;
import app.brush.BrushFragment;
import callback.EffectCallback;
import config.FreeConfig;
import crop.CropFragment;
import crown.heart.emoji.camera.loader.builder.ShopActivity;
import crown.heart.emoji.camera.properties.module.view.StickerData;
import crown.heart.emoji.camera.tools.animator.stack.CutActivity;
import crown.heart.emoji.camera.tools.entity.inter.BorderFragment;
import crown.heart.emoji.camera.tools.entity.inter.CircleSizePaint;
import crown.heart.emoji.camera.tools.entity.inter.DecorateView;
import crown.heart.emoji.camera.tools.entity.inter.FilterEffectFragment;
import crown.heart.emoji.camera.tools.entity.inter.FullEditFragment;
import crown.heart.emoji.camera.tools.entity.inter.OverlayEditorFragment;
import crown.heart.emoji.camera.tools.entity.inter.RotationGestureDetector;
import crown.heart.emoji.camera.tools.entity.inter.SaveAndShareActivity;
import crown.heart.emoji.camera.tools.entity.inter.TextData;
import crown.heart.emoji.camera.tools.entity.inter.TextStickerView;
import crown.heart.emoji.camera.tools.entity.inter.TextToolHelper;
import crown.heart.emoji.camera.tools.entity.inter.TextViewMainFont;
import crown.heart.emoji.camera.update.viewholder.configs.StickerView;
import device.DeviceUtil;
import dialog.DialogUtil;
import app.effect.EffectFragment;
import eraser.EraserStickerView;
import filterchain.FilterItem;
import filterparam.FilterParam;
import glitch.GlitchFragment;
import gpufilter.ColorOverlayFilter;
import gpufilter.ImageFilter;
import haircolor.HairColorAdapter;
import imaging.BitmapUtils;
import imaging.ImagePicker;
import listener.StickerListener;
import loader.BitmapLoader;
import matrix.MatrixUtil;
import model.BrushItem;
import outline.ResultProcessor;
import palette.HairColorPalette;
import pip.PipFragment;
import prefs.SettingsStore;
import progress.EraserProgressHelper;
import repository.OverlayRepository;
import screen.ScreenUtil;
import selection.StickerSelectionHelper;
import shop.ShopFragment;
import skew.StickerSkewView;
import temp.ActivityUtil;
import uri.UriUtil;
import utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Implements StickerListener so the sticker panel can call onStickerSelected, which turns a picked
 * BrushItem into a StickerView placed in stickerViewContainer and switches the activity into
 * sticker mode.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends AppCompatActivity implements StickerListener {

    /**
     * Unselected drawables, one per entry of menuButtons. Index i of normalIcons, selectedIcons
     * and menuButtons refer to the same tool button, so the three arrays must keep the same order
     * and the same length of ten; selectTool indexes all three with one number.
     */
    private static final int[] normalIcons;
    private static final int[] selectedIcons;

    private Animation slideUpOutAnimation;
    StickerSelectionHelper stickerHelper;
    Button[] menuButtons;
    FrameLayout stickerViewContainer;
    FrameLayout watermarkViewContainer;
    TextToolHelper textToolHelper;
    /**
     * Launch mode taken from the "fromFrame" extra, default 0. The values -3 and -6 skip
     * selectedImagePath and use the cut asset and the temp file instead; -3 also opens the frame
     * panel after 100 ms and leaves new stickers unselected, while -6 adds an 850 px margin to
     * rendered output and passes it through ResultProcessor.
     */
    private int fromFrame;
    /**
     * 140 dp converted to pixels in initDisplayAndHeader. updateSize subtracts it from the screen
     * height to get areaHeight, so on a 3.0 density screen 420 px are kept free for the panels.
     */
    float panelHeight;
    ViewFlipper editorFlipper;
    private SeekBar sizeCutSeekBar;
    private SeekBar hardnessCutSeekBar;
    private ShopFragment shopFragment;
    private TextView sizeCountText;
    private FullEditFragment fullEditFragment;
    private TextView hardnessCountText;
    private FilterEffectFragment filterEffectFragment;
    private CircleSizePaint circleSizeView;
    private BrushAdapter overlayAdapter;
    ImageButton backEraserButton;
    LinearLayout eraserLayout;
    private EraserProgressHelper progressDialog;
    LinearLayout redrawLayout;
    LinearLayout zoomLayout;
    private CropFragment cropFragment;
    ImageButton eraserCutButton;
    ImageButton redrawCutButton;
    ImageButton zoomCutButton;
    /**
     * Pixel height of a smart banner when ads are enabled, otherwise 0. Layout and render code
     * centre the image at (screenHeight + adHeight) / 2, so the ad shifts the vertical centre down
     * by half its height.
     */
    private float adHeight;
    private int imageOrientation;
    /**
     * Measured height of the footer scroll view, written once by the global layout listener in
     * initFooterAndPip. It is 0 until that first layout pass, and computeLayout falls back to the
     * header_height dimension while it is 0.
     */
    private int footerHeight;
    private Bundle intentExtras;
    Bitmap deleteIcon;
    private LinearLayoutManager overlayLayoutManager;
    Bitmap zoomIcon;
    /**
     * True when OverlayRepository holds at least one overlay; it also decides which footer child
     * scrollToLayout uses as the scroll distance.
     */
    private boolean hasOverlays;
    /**
     * True when the "cut" asset folder has entries. It decides whether -3 and -6 launches get a
     * base image and the frame button, and whether stickers added from a bitmap stay unselected.
     */
    private boolean hasCutAssets;
    /**
     * Current adjustment settings. setEditParameter replaces it, and onEffectApplied and
     * cropBitmap hand it back to filterEffectFragment each time the source image changes, so
     * adjustments survive a new base image.
     */
    private Parameter editParameter;
    private FrameLayout stickerEditLayout;
    private FrameLayout eraserStickerLayout;
    private LinearLayout stickerEditOption;
    private OverlayEditorFragment overlayFragmentRef;
    private LinearLayout stickerSkewLayout;
    private boolean openOverlayFlag;
    private RelativeLayout stickerEraserLayout;
    private LinearLayout stickerTransparentLayout;
    int frameType;
    private LinearLayout stickerHairColorLayout;
    private HairColorAdapter hairColorAdapter;
    /**
     * Set together with overlayBitmap by setFrameBitmaps. While selectedIndex is not -1 the photo
     * is drawn only where this mask has pixels, and overlayBitmap is drawn above it.
     */
    Bitmap maskBitmap;
    private SeekBar opacitySeekBar;
    Bitmap overlayBitmap;
    private EraserStickerView eraserView;
    GPUImage gpuImage;
    /**
     * The working image. Tool results, crops, rotations and flips replace it; most tools receive
     * it whenever editedBitmap is unusable, and onDestroy recycles it.
     */
    public Bitmap sourceBitmap;
    /**
     * Sticker currently in edit mode, set in onEditModeEnter and cleared in onEditModeExit. The
     * sticker edit sub-panels, seek bars and hair color callbacks use it, most without a null
     * check, so they must only run while a sticker is in edit mode.
     */
    private StickerView selectedSticker;
    /**
     * Id of the menu button whose footer panel is open, or -1. myClickHandler compares a tapped id
     * with it and returns the flipper to the empty panel when the same button is tapped again.
     */
    private int selectedButtonId;
    private RelativeLayout motionBlurLayout;
    private GlitchFragment glitchFragment;
    private LinearLayout stickerBlurLayout;
    private EffectFragment effectFragment;
    /**
     * Filtered preview of sourceBitmap, produced by the filter, adjustment and blur paths. Drawing
     * and tool launches use it instead of sourceBitmap whenever it is non-null, not recycled and
     * previewMode is 0 or 2; setting it to null shows the plain source.
     */
    Bitmap editedBitmap;
    private RelativeLayout focalZoomLayout;
    private PipFragment pipFragment;
    private SeekBar motionDistanceSeekBar;
    BorderFragment borderFragment;
    private SeekBar motionAngleSeekBar;
    BrushFragment brushFragment;
    RelativeLayout pipLayout;
    private SeekBar blurSeekBar;
    /**
     * Maps sourceBitmap into view coordinates. computeLayout rebuilds it from the fit, drag, pinch
     * and rotate gestures change it in place, and sticker placement, guide drawing and the eraser
     * view all read it.
     */
    public Matrix imageMatrix;
    private SeekBar focalZoomHorizontalSeekBar;
    private FensaZoFragment blurFragment;
    /**
     * Scale and offset that place overlayBitmap on screen; rebuilt on every computeLayout and used
     * only when a frame is selected.
     */
    Matrix bitmapMatrix;
    private SeekBar focalZoomVerticalSeekBar;
    /**
     * Scale and offset that place maskBitmap on screen. It equals bitmapMatrix in scale and shift,
     * so mask and overlay line up, and its mapped bounds decide where a drag may start.
     */
    Matrix maskMatrix;
    private ImagePicker imagePicker;
    private Bitmap tempBitmap;
    private GPUImage secondaryGpuImage;
    private StickerView currentSticker;
    EditorCanvasView editorView;
    private StickerSkewView skewView;
    private Animation slideDownInAnimation;
    private HorizontalScrollView footerScroll;
    private Animation slideDownOutAnimation;
    private Animation slideUpInAnimation;
    private String selectedImagePath;
    private String defaultTitle = "Editor";
    /**
     * Action codes for startSaveTask, read back in SaveImageTask.onPostExecute: 3 opens the save
     * and share screen, 4 shows a saved message and finishes, and 5 sends the image through a
     * share intent.
     */
    int actionSaveQuit = 4;
    int actionShare = 5;
    int actionSaveNormal = 3;
    FragmentActivity hostActivity = this;
    Context context = this;
    /**
     * Every image choice in this class accepts editedBitmap only when this is 0 or 2, so with the
     * value 2 the filtered preview is used whenever it exists and is not recycled.
     */
    int previewMode = 2;
    /**
     * Reused by getCombinedMatrix on every call, so the matrix it returns is overwritten by the
     * next call; callers that keep it must copy it.
     */
    Matrix combinedMatrix = new Matrix();
    Matrix offsetMatrix = new Matrix();
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * Index of the chosen frame, or -1 for none. At -1 the photo is fitted and drawn alone; any
     * other value means setFrameBitmaps stored a mask and overlay, and layout, drawing, dragging
     * and rendering switch to the frame path.
     */
    int selectedIndex = -1;
    /**
     * Container that TextToolHelper uses for its text editing fragment; passed to every helper
     * call that opens, restores or saves text.
     */
    int containerId = R.id.pip_text_view_fragment_container;
    /**
     * Index into menuButtons of the highlighted tool, or -1 when none is highlighted. selectTool
     * uses it to restore the previous button before highlighting a new one.
     */
    private int selectedToolIndex = -1;
    /**
     * Cleared by the background thread in setupHairColorPicker after it hands sourceBitmap to
     * secondaryGpuImage; a null source leaves it true.
     */
    boolean needsGpuUpload = true;
    /**
     * Last value of the PIP foreground seek bar. A freshly built EditorCanvasView starts with an
     * opaque paint, so onEffectApplied and cropBitmap copy this value back to keep the chosen
     * transparency.
     */
    private int foregroundAlpha = 255;
    /**
     * Crop results: cancel only removes the fragment, while done crops through the canvas view,
     * clears the fragment's bitmap reference and then removes it.
     */
    CropFragment.CropCallback cropCallback = new CropFragment.CropCallback() {
        @Override
        public void onCropCancel() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onCropDone(int left, int top, int right, int bottom) {
            // cropBitmap replaces sourceBitmap with the cropped region and re-fits the view before
            // the fragment is removed.
            editorView.cropBitmap(left, top, right, bottom);
            cropFragment.setSourceBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
            refreshBaseBitmap();
        }
    };
    /**
     * One listener shared by the sticker opacity and blur bars, the PIP foreground, background and
     * blur bars, and the motion blur and focal zoom bars, dispatched by view id. Opacity, blur and
     * alpha act on every step; motion blur and focal zoom wait until the drag ends because each
     * reads both of its bars at once.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Opacity progress is passed straight through as the sticker's alpha; openTransparency
            // sets the bar from the sticker's alpha, so the bar's range must match the 0 to 255
            // alpha scale.
            if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (selectedSticker != null) {
                    selectedSticker.setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                if (selectedSticker != null) {
                    // FileUtil.progressToBlur converts bar progress to a blur radius;
                    // openStickerBlur sets the bar back from the sticker's radius through
                    // FileUtil.blurToProgress.
                    int blurRadius = (int) FileUtil.progressToBlur(progress);
                    selectedSticker.setBlurSticker(blurRadius);
                }
            } else {
                // The PIP bars change the alpha of the canvas view's foreground or background
                // paint and trigger a redraw; any other id returns without changing anything.
                Paint paint;
                if (seekBar.getId() == R.id.skb_pip_foreground) {
                    // Stored so a rebuilt canvas view can get the same foreground alpha; the
                    // background alpha is not stored.
                    foregroundAlpha = progress;
                    paint = editorView.foregroundPaint;
                } else {
                    if (seekBar.getId() != R.id.skb_pip_background) {
                        return;
                    }
                    paint = editorView.backgroundPaint;
                }
                paint.setAlpha(progress);
                editorView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            final int id = seekBar.getId();
            if (id == R.id.pip_blur_seek_bar) {
            } else if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                if (selectedSticker != null) {
                    // Distance is the raw progress. The angle bar spans 0 to 100 and is multiplied
                    // by 3.6, so progress 25 gives 90 degrees and 100 gives 360; the motion blur
                    // button divides by 3.6 to set the bar back.
                    float distance = motionDistanceSeekBar.getProgress() / 1.0f;
                    float angle = motionAngleSeekBar.getProgress() * 3.6f;
                    selectedSticker.setMotionBlur(distance, angle);
                }
            } else if (id == R.id.seekbar_sticker_focal_zoom_vertical || id == R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (selectedSticker != null) {
                    // Both focal zoom bars are read together, so releasing either one sends the
                    // current horizontal and vertical values.
                    selectedSticker
                            .setFocalZoom(
                                    focalZoomHorizontalSeekBar.getProgress(),
                                    focalZoomVerticalSeekBar.getProgress());
                }
            }
        }
    };
    /**
     * Each flag marks one sticker sub-panel or mode as open. onBackPressed checks them to close
     * the innermost panel first, and finishEraserSticker, finishSkewSticker and the close methods
     * clear them again.
     */
    private boolean stickerActive = false;
    private boolean skewActive = false;
    private boolean eraserStickerActive = false;
    private boolean hairColorActive = false;
    private boolean transparencyActive = false;
    private boolean blurStickerActive = false;
    /**
     * True for normal launches; readIntentExtrasAndLoad turns it off when a -3 or -6 launch finds
     * cut assets. Without frame mode, header changes are skipped, Back closes sub-panels before
     * anything else and the save button never composes stickers.
     */
    private boolean frameMode = true;
    /**
     * Last index reported by the full edit fragment; onEffectApplied and cropBitmap pass it to
     * applyBeauty when the source image changes.
     */
    private int fullEditIndex = -1;
    private boolean pendingStickerOpen = false;
    /**
     * Text sticker views that collectTextViews takes out of the container before composing;
     * ComposeBitmapTask adds them back after it clears the container.
     */
    private ArrayList<View> stickerTempViews = new ArrayList<>();
    /**
     * Index of the chosen overlay pattern, or -1 for none. onEffectApplied and cropBitmap reapply
     * it only when it is positive, so an index of 0 is never reapplied.
     */
    private int overlayResId = -1;
    /**
     * New stickers are first fitted to the display and then shrunk to 40% of that size about their
     * own centre.
     */
    private float stickerScaleFactor = 0.4f;
    /**
     * Passed to BitmapLoader.saveImage. A -6 launch sets it, and exportToUri sets it when either
     * canvas paint is translucent; nothing here clears it again.
     */
    public boolean hasAlpha = false;
    /**
     * Keeps the eraser undo and redo buttons enabled only while the eraser view reports that a
     * step can be undone or redone.
     */
    private EraserStickerView.UndoRedoListener undoRedoListener = new EraserStickerView.UndoRedoListener() {
        @Override
        public void onRedoAvailable() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoUnavailable() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoAvailable() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }

        @Override
        public void onUndoUnavailable() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }
    };
    /**
     * Tracks which sticker is being edited and shows or hides the sticker panels as stickers enter
     * or leave edit mode; it is also called directly with null to force an exit.
     */
    private StickerView.StickerEditModeListener stickerEditModeListener = new StickerView.StickerEditModeListener() {
        @Override
        public void onEditModeExit(StickerView stickerView) {
            // The selection is dropped and both edit panels hidden. When no StickerView is left in
            // the container, sticker mode ends without composing, which brings back the footer and
            // the normal header.
            selectedSticker = null;
            stickerEditLayout.setVisibility(View.GONE);
            stickerEditOption.setVisibility(View.GONE);
            if (!hasStickers()) {
                stickerActive = false;
                finishStickerEdit(false);
            }
            clearOverlayState();
        }

        @Override
        public void onEditModeEnter(StickerView stickerView) {
            // Entering edit mode moves the flipper to the empty panel 10 and shows only the
            // top-level option bar; every sub-panel is hidden so a tool left open on the previous
            // sticker does not stay visible.
            stickerActive = true;
            showEditorPanel(10);
            selectedButtonId = -1;
            selectedSticker = stickerView;
            stickerEditLayout.setVisibility(View.VISIBLE);
            stickerEditOption.setVisibility(View.VISIBLE);
            stickerEraserLayout.setVisibility(View.GONE);
            stickerTransparentLayout.setVisibility(View.GONE);
            stickerHairColorLayout.setVisibility(View.GONE);
            stickerEditLayout.bringToFront();
            motionBlurLayout.setVisibility(View.GONE);
            stickerBlurLayout.setVisibility(View.GONE);
            focalZoomLayout.setVisibility(View.GONE);
            // Moves the hair color list to the color index stored on this sticker.
            updateHairColorSelection();
        }

        @Override
        public void onStickerCreate(Bitmap bitmap, Matrix matrix) {
            // Builds a new sticker from a bitmap and matrix handed over by a sticker view, with
            // the shared delete and zoom icons, and places it 100 px to the right of the given
            // placement before selecting and adding it.
            currentSticker = new StickerView(FrameEditorActivity.this, bitmap, null, deleteIcon, zoomIcon,
                    "", "");
            currentSticker.setTextAndStickerSelectedListener(StickerSelectionHelper.createSelectedListener(stickerViewContainer));
            currentSticker
                    .setStickerViewEditModeListener(stickerEditModeListener);
            matrix.postTranslate(100, 0);
            currentSticker.setCanvasMatrix(matrix);
            selectSticker(currentSticker);
            stickerViewContainer.addView(currentSticker);
        }
    };
    /**
     * Shared by new and reused effect fragments. A result becomes the new source through
     * setFensaZoBitmap, which re-fits the view; a dismiss only removes the fragment.
     */
    EffectCallback effectCallbackHolder = new EffectCallback() {

        @Override
        public void onResult(Bitmap bitmap) {
            editorView.setFensaZoBitmap(bitmap);
            getSupportFragmentManager().beginTransaction()
                    .remove(effectFragment)
                    .commit();
            refreshBaseBitmap();
        }

        @Override
        public void onDismiss(boolean isPreview) {
            getSupportFragmentManager().beginTransaction()
                    .remove(effectFragment)
                    .commit();
        }
    };
    /**
     * Default callback for the fragment opened by openEffectTool. On save the result becomes the
     * new source, the fragment's reference to its original bitmap is cleared, and the effect
     * fragment is removed too when one exists.
     */
    FensaZoFragment.EditorCallback fensaZoCallback = new FensaZoFragment.EditorCallback() {

        @Override
        public void onSaveBitmap(Bitmap bitmap) {
            editorView.setFensaZoBitmap(bitmap);
            blurFragment.setOriginalBitmap(null);
            getSupportFragmentManager().beginTransaction()
                    .remove(blurFragment)
                    .commit();
            if (effectFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .remove(effectFragment)
                        .commit();
            }
        }

        @Override
        public void onDismiss(boolean isPreview) {
            getSupportFragmentManager().beginTransaction()
                    .remove(blurFragment)
                    .commit();
        }
    };

    static {
        // The static initializer loads the native image library when the class is first
        // initialized, before any instance or its filters can run.
        System.loadLibrary("NativeImageProcessor");
        // Ten icons per array, in the order of menuButtons in initToolButtons; selectTool looks
        // them up by the same index.
        normalIcons = new int[]{
                R.drawable.ic_add_frame, R.drawable.background, R.drawable.magic_wand, R.drawable.like, R.drawable.transparency_white,
                R.drawable.blur_white, R.drawable.watermark, R.drawable.eraser_nomal, R.drawable.ic_overlay, R.drawable.ic_echo_select};
        selectedIcons = new int[]{
                R.drawable.ic_add_frame_sel, R.drawable.background_blue, R.drawable.magic_wand_blue, R.drawable.like_blue, R.drawable.transparency,
                R.drawable.blur_blue, R.drawable.watermark_blue, R.drawable.eraser_selected, R.drawable.ic_overlay_blue, R.drawable.ic_echo};
    }

    /**
     * Freezes every StickerView in the container while the eraser or skew view is open;
     * unfreezeStickers reverses it, and both close paths call it.
     */
    private void freezeStickers() {
        for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
            View view = stickerViewContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).freeze();
            }
        }
    }

    private void unfreezeStickers() {
        for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
            View view = stickerViewContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).unfreeze();
            }
        }
    }

    private void onHeaderShown() {
    }

    /**
     * The zero-length animation snaps the footer down by its own height so the 200 ms animation
     * always slides it up from off-screen; the flipper slides back to 0 with it. hideFooterBars
     * moves both down by the footer's height.
     */
    private void showFooterBars() {
        footerScroll.animate().translationY(footerScroll.getHeight()).setDuration(0).start();
        footerScroll.animate().translationY(0).setDuration(200).start();
        editorFlipper.animate().translationY(0).setDuration(200).start();
    }

    private void hideFooterBars() {
        footerScroll.animate().translationY(footerScroll.getHeight()).setDuration(200).start();
        editorFlipper.animate().translationY(footerScroll.getHeight()).setDuration(200).start();
    }

    private void onHeaderRestored() {
    }

    /**
     * Creates two GPU renderers: gpuImage serves applyHairColor on the UI thread, and
     * secondaryGpuImage receives sourceBitmap on a background thread so the upload does not block
     * setup.
     */
    private void setupHairColorPicker() {
        gpuImage = new GPUImage(this);
        secondaryGpuImage = new GPUImage(this);
        if (needsGpuUpload) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // The flag is cleared only when a source existed, so a missing image leaves
                    // needsGpuUpload true.
                    if (sourceBitmap != null) {
                        secondaryGpuImage.setImage(sourceBitmap);
                        needsGpuUpload = false;
                    }
                }
            };
            thread.start();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcv_frame_hair_color);
        hairColorAdapter = new HairColorAdapter(this, recyclerView,
                HairColorPalette.colors);
        hairColorAdapter
                .setColorListener(new HairColorAdapter.ColorListener() {
                    @Override
                    public void onHairColorSelected(int color) {
                        // Each color starts from baseBitmap, the same bitmap the "none" button
                        // restores, so a new pick does not build on the previous colored result.
                        selectedSticker.setColorBitmap(applyHairColor(selectedSticker.baseBitmap, color));
                    }

                    @Override
                    public void onHairColorIndexChanged(int index, int colorIndex) {
                        selectedSticker.setColorStickerIndex(index);
                        // The adapter's index is one-based here: index 1 maps to colors[0], so
                        // index 0 must not reach this callback.
                        int color = HairColorPalette.colors[index - 1];
                        selectedSticker.setColorBitmap(applyHairColor(selectedSticker.baseBitmap, color));
                    }
                });
        // With clipping off, items can draw outside their bounds and into the padding.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(hairColorAdapter);
    }

    /**
     * Clears the selected state of every StickerView; text and other children are skipped.
     */
    private void deselectAllStickers() {
        if (stickerViewContainer != null
                && stickerViewContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
                View child = stickerViewContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
    }

    /**
     * Must run after the image is loaded, because the canvas view's constructor reads
     * sourceBitmap's size. It also loads the four slide animations that showEditorPanel combines
     * for each panel change.
     */
    private void initPipViewAndAnimations() {
        editorView = new EditorCanvasView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pipLayout.addView(editorView, params);
        editorFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
        slideDownInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_top_bottom_for_start);
        slideDownOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_top_bottom_for_exit);
        slideUpInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_bottom_top_for_start);
        slideUpOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_bottom_top_for_exit);
    }

    /**
     * Both fields start from the same input image, so the unfiltered source and the preview match
     * until a filter produces a new editedBitmap.
     */
    private void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = Bitmap.createBitmap(bitmap);
        editedBitmap = Bitmap.createBitmap(bitmap);
    }

    private void initMotionBlurControls() {
        motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        focalZoomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionDistanceSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        motionDistanceSeekBar.setOnSeekBarChangeListener(seekBarListener);
        motionAngleSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        motionAngleSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomHorizontalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomVerticalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalZoomVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Installs a frame only when both overlay and mask are given, recycling the previous bitmaps
     * first, so callers must not keep using those. Any null argument clears the frame without
     * recycling and sets selectedIndex to -1, which makes the view re-fit and draw the photo
     * alone. A negative index is stored as 0.
     */
    private void setFrameBitmaps(int imageIndex, Bitmap overlay, Bitmap mask) {
        if (imageIndex < 0) {
            imageIndex = 0;
        }
        if (overlay != null && mask != null) {
            this.selectedIndex = imageIndex;
            if (this.overlayBitmap != null)
                this.overlayBitmap.recycle();
            this.overlayBitmap = overlay;
            if (this.maskBitmap != null)
                this.maskBitmap.recycle();
            this.maskBitmap = mask;
            // The view may not exist yet during setup; once it does, computeLayout rebuilds the
            // mask, overlay and image matrices for the new frame before the redraw.
            if (this.editorView != null) {
                this.editorView.computeLayout();
                this.editorView.invalidate();
            }
            FileUtil.clearCache(context);
            return;
        }
        this.overlayBitmap = null;
        this.maskBitmap = null;
        this.selectedIndex = -1;
        if (this.editorView != null) {
            this.editorView.computeLayout();
            this.editorView.invalidate();
        }
    }

    /**
     * Sizes the sticker shop container to the footer height, measures the footer once, stacks the
     * header and panels, restores helper state after recreation, wires the PIP seek bars and posts
     * the fragment setup.
     */
    private void initFooterAndPip(Bundle savedInstanceState) {
        FrameLayout shopContainer = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams lp = shopContainer.getLayoutParams();
        // The shop container takes the full width and the footer height reported by ScreenUtil.
        lp.height = ScreenUtil.getFooterHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        shopContainer.setLayoutParams(lp);
        editorFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        footerScroll = (HorizontalScrollView) findViewById(R.id.pip_footer);
        footerScroll.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so footerHeight is
                        // captured once. The removal method was renamed on Jelly Bean.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            footerScroll.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            footerScroll.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        footerHeight = footerScroll.getHeight();
                    }
                });
        // Each bringToFront moves a view above its siblings, so the order of these calls decides
        // stacking: the text fragment container ends on top, then the collage decoration, the
        // header and the footer.
        footerScroll.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(containerId).bringToFront();
        textToolHelper = new TextToolHelper();
        stickerHelper = new StickerSelectionHelper();
        // After recreation the helpers rebuild their text and sticker views into the existing
        // container, which findStickerContainers has already looked up.
        if (savedInstanceState != null) {
            if (textToolHelper != null) {
                textToolHelper.restoreState(hostActivity, stickerViewContainer,
                        containerId);
            }
            if (stickerHelper != null) {
                stickerHelper.restore(hostActivity, stickerViewContainer);
            }
        }
        LinearLayout transparentPhotoLayout = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
        TextView transparentFrameText = (TextView) findViewById(R.id.txt_frame_transparent_frame);
        SeekBar foregroundSeekBar = (SeekBar) findViewById(R.id.skb_pip_foreground);
        foregroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtil.tintSeekBar(this, foregroundSeekBar);
        SeekBar backgroundSeekBar = (SeekBar) findViewById(R.id.skb_pip_background);
        backgroundSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtil.tintSeekBar(this, backgroundSeekBar);
        SeekBar blurSeek = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        blurSeek.setOnSeekBarChangeListener(seekBarListener);
        FileUtil.tintSeekBar(this, blurSeek);
        TextView blurText = (TextView) findViewById(R.id.pip_blur_text_view);

        editParameter = new Parameter();
        // Fragment setup is posted to the UI thread, so it runs once onCreate has returned and
        // before any tap that reads the fragments.
        new Handler(Looper.getMainLooper()).post(() -> loadFragments());
        // setupHairColorPicker reads sourceBitmap, which readIntentExtrasAndLoad has already set
        // by the time onCreate gets here.
        setupHairColorPicker();
        updateStickerButtonVisibility();
    }

    private void restoreTempViews() {
        // Adds the set-aside text views back in their original order, above whatever the container
        // holds now.
        for (int i = 0; i < stickerTempViews.size(); i++) {
            stickerViewContainer.addView(stickerTempViews.get(i));
        }
    }

    /**
     * Looks up the sticker edit panels, the eraser controls and the sticker seek bars, then
     * attaches their listeners.
     */
    private void findEditViews() {
        stickerEditLayout = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        eraserStickerLayout = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        stickerEditOption = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        stickerEraserLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        stickerTransparentLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        stickerSkewLayout = (LinearLayout) findViewById(R.id.ll_sticker_skew);
        stickerBlurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        stickerHairColorLayout = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);
        sizeCountText = (TextView) findViewById(R.id.tvSizeCount);
        hardnessCountText = (TextView) findViewById(R.id.tvHardnessCount);
        sizeCutSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        hardnessCutSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // Progress is set before setSeekBarListeners attaches listeners, so these starting values
        // reach neither the eraser nor the settings store; applyEraserSettings later loads the
        // stored ones.
        sizeCutSeekBar.setProgress(25);
        hardnessCutSeekBar.setProgress(75);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        circleSizeView = (CircleSizePaint) findViewById(R.id.circleSize);
        circleSizeView.setShow(false);
        backEraserButton = (ImageButton) findViewById(R.id.btnBackEraser);
        eraserLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        redrawLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        zoomLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        zoomCutButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        eraserCutButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        eraserCutButton.setSelected(true);
        redrawCutButton = (ImageButton) findViewById(R.id.btn_redraw_cut);
        setSeekBarListeners();
        setEraserClickListeners();
        FileUtil.tintSeekBar(this, opacitySeekBar);
    }

    private void bringEffectContainerToFront() {
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Reuses a fragment found by tag or creates one, and in both cases sets a new callback and the
     * current image before adding it. A save makes the result the new source; a dismiss only
     * removes the fragment.
     */
    private void openBorderFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        borderFragment = (BorderFragment) getSupportFragmentManager()
                .findFragmentByTag("borderBitmapFragment");
        if (borderFragment == null) {
            borderFragment = BorderFragment.newInstance();
        }

        borderFragment.setCallback(new BorderFragment.BorderCallback() {

            @Override
            public void onSaveBitmap(Bitmap bitmap) {
                editorView.setFensaZoBitmap(bitmap);
                getSupportFragmentManager().beginTransaction()
                        .remove(borderFragment)
                        .commit();
                refreshBaseBitmap();
            }

            @Override
            public void onDismiss(boolean isPreview) {
                getSupportFragmentManager().beginTransaction()
                        .remove(borderFragment)
                        .commit();
            }
        });

        // The image choice every tool launch uses: editedBitmap when it exists, is not recycled
        // and previewMode is 0 or 2, otherwise sourceBitmap.
        if (editedBitmap != null && !editedBitmap.isRecycled()) {
            if (previewMode == 0 || previewMode == 2) {
                borderFragment.setSourceBitmap(editedBitmap);
            } else {
                borderFragment.setSourceBitmap(sourceBitmap);
            }
        } else {
            borderFragment.setSourceBitmap(sourceBitmap);
        }

        borderFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.motion_fragment_container,
                        borderFragment,
                        "borderBitmapFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Clears temporary data through ActivityUtil and closes the editor; the dialog and button
     * arguments are not used.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        ActivityUtil.clearTemp(this);
        finish();
    }

    /**
     * Same reuse pattern as the border tool; a save makes the brushed result the new source
     * through setFensaZoBitmap.
     */
    private void openBrushFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        brushFragment = (BrushFragment) getSupportFragmentManager()
                .findFragmentByTag("brushFragment");
        if (brushFragment == null) {
            brushFragment = BrushFragment.newInstance();
        }

        brushFragment.setCallback(new BrushFragment.BrushCallback() {

            @Override
            public void onSave(Bitmap bitmap) {
                editorView.setFensaZoBitmap(bitmap);
                getSupportFragmentManager().beginTransaction()
                        .remove(brushFragment)
                        .commit();
                refreshBaseBitmap();
            }

            @Override
            public void onBack() {
                getSupportFragmentManager().beginTransaction()
                        .remove(brushFragment)
                        .commit();
            }
        });

        if (editedBitmap != null && !editedBitmap.isRecycled()) {
            if (previewMode == 0 || previewMode == 2) {
                brushFragment.setBitmap(editedBitmap);
            } else {
                brushFragment.setBitmap(sourceBitmap);
            }
        } else {
            brushFragment.setBitmap(sourceBitmap);
        }

        brushFragment.setArguments(getIntent().getExtras());
        // A fragment that is already added gets the new bitmap, callback and arguments but is not
        // added a second time.
        if (brushFragment.isAdded()) return;
        getSupportFragmentManager().beginTransaction()
                .add(R.id.motion_fragment_container,
                        brushFragment, "brushFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Taps on the already selected position are ignored. Position 0 means no overlay: editedBitmap
     * is dropped so the plain source shows and the opacity bar is hidden. Any other position sends
     * the item's index to the filter fragment and starts a render, whose preview callback stores
     * the result as editedBitmap.
     */
    private void onOverlaySelected(LinearLayout transparentLayout, BrushItem item, int position) {
        if (overlayAdapter.getSelectedPosition() != position) {
            int visibility;
            if (position == 0) {
                editedBitmap = null;
                overlayResId = -1;
                if (editorView != null) {
                    editorView.postInvalidate();
                }
                visibility = View.GONE;
            } else {
                overlayResId = item.index;
                filterEffectFragment.setSecondaryOverlayIndex(true, overlayResId);
                filterEffectFragment.startRender();
                visibility = View.VISIBLE;
            }
            transparentLayout.setVisibility(visibility);
            overlayAdapter.setSelectedPosition(position);
        }
    }

    /**
     * Selects the erase button and restores the last size and hardness, 50 each by default. Size
     * maps 0 to 100 onto 0 to one fifth of the sticker's base width, so progress 50 on a 400 px
     * wide sticker gives 200 / 5 * 0.5 = 40 px.
     */
    private void applyEraserSettings() {
        eraserCutButton.setSelected(true);
        zoomCutButton.setSelected(false);
        redrawCutButton.setSelected(false);
        int size = SettingsStore.getInt(this, "sizeEraserSticker", 50);
        int hardness = SettingsStore.getInt(this, "hardnessEraser", 50);
        // setProgress also fires the bar listeners, which push the same values into the eraser and
        // write them back to the settings store.
        sizeCutSeekBar.setProgress(size);
        hardnessCutSeekBar.setProgress(hardness);
        eraserView.setSizeEraser((int) mapSizeToRange(size, 0.0F, selectedSticker.baseBitmap.getWidth() / 5));
        eraserView.setHardnessEraser(hardness);
    }

    /**
     * A new fragment gets the shared callback, the current image and the launch extras before it
     * is added; an existing one only gets the callback and a fresh image.
     */
    private void openEffectFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        EffectFragment fragment = (EffectFragment) getSupportFragmentManager()
                .findFragmentByTag("effect_fragment");
        effectFragment = fragment;
        if (fragment == null) {
            effectFragment = EffectFragment.newInstance();
            effectFragment.setListener(effectCallbackHolder);
            if (editedBitmap != null && !editedBitmap.isRecycled()) {
                if (previewMode == 0 || previewMode == 2) {
                    effectFragment.setSourceBitmap(editedBitmap);
                } else {
                    effectFragment.setSourceBitmap(sourceBitmap);
                }
            } else {
                effectFragment.setSourceBitmap(sourceBitmap);
            }
            effectFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.motion_fragment_container,
                            effectFragment,
                            "effect_fragment")
                    .commitAllowingStateLoss();
            return;
        }
        fragment.setListener(effectCallbackHolder);
        if (editedBitmap != null && !editedBitmap.isRecycled()) {
            if (previewMode == 0 || previewMode == 2) {
                effectFragment.setSourceBitmap(editedBitmap);
            } else {
                effectFragment.setSourceBitmap(sourceBitmap);
            }
        } else {
            effectFragment.setSourceBitmap(sourceBitmap);
        }
    }

    /**
     * Adds the decoded temp-file image as a sticker and saves its state at once.
     */
    private void applyLoadedBitmap(Bitmap bitmap) {
        addStickerFromBitmap(bitmap, true);
    }

    /**
     * Created once and attached to the activity without being added to a container. Its preview
     * and final results both replace editedBitmap and redraw, so the canvas view shows the
     * filtered image.
     */
    private void initImageFilterFragment() {
        if (filterEffectFragment == null) {
            filterEffectFragment = FilterEffectFragment.newInstance();
            filterEffectFragment.setSourceBitmap(sourceBitmap);
            filterEffectFragment.setForcePreview(true);
            filterEffectFragment.attachActivity(this);
            filterEffectFragment.setCallback(new FilterEffectFragment.OnPreviewResultListener() {

                @Override
                public void onPreview(Bitmap bitmap) {
                    editedBitmap = bitmap;
                    editorView.postInvalidate();
                }

                @Override
                public void onResult(Bitmap bitmap) {
                    editedBitmap = bitmap;
                    editorView.postInvalidate();
                }
            });
        }
    }

    private void loadFragments() {
        // Posted from initFooterAndPip, so the shop and full edit fragments are created after
        // onCreate has returned.
        refreshShopFragment();
        openFullFragment();
    }

    /**
     * Redraw uses eraser mode 3; erase uses 2 and zoom 4. The three buttons act as a single
     * choice, so each handler selects one and clears the other two.
     */
    private void onRedrawClick(View target) {
        if (eraserView != null) {
            eraserView.setMode(3);
        }
        eraserCutButton.setSelected(false);
        zoomCutButton.setSelected(false);
        redrawCutButton.setSelected(true);
    }

    /**
     * Wraps the bitmap as a type 3 BrushItem, which onStickerSelected treats as an in-memory
     * bitmap. With saveState the new sticker's state is saved at once. When the app ships cut
     * assets, every sticker is deselected afterwards.
     */
    private void addStickerFromBitmap(Bitmap bitmap, boolean saveState) {
        BrushItem sticker = new BrushItem();
        sticker.setBitmap(bitmap);
        sticker.setType(3);
        onStickerSelected(sticker, 0);
        if (saveState) {
            currentSticker.saveState();
            clearOverlayState();
        }
        if (hasCutAssets) {
            deselectAllStickers();
        }
    }

    private void onZoomClick(View target) {
        eraserCutButton.setSelected(false);
        zoomCutButton.setSelected(true);
        redrawCutButton.setSelected(false);
        if (eraserView != null) {
            eraserView.setMode(4);
        }
    }

    private void onBackClick(View target) {
        onBackPressed();
    }

    private void setFlipperAnimations(Animation in, Animation out) {
        editorFlipper.setInAnimation(in);
        editorFlipper.setOutAnimation(out);
    }

    private void onEraserClick(View target) {
        if (eraserView != null) {
            eraserView.setMode(2);
        }
        eraserCutButton.setSelected(true);
        redrawCutButton.setSelected(false);
        zoomCutButton.setSelected(false);
    }

    /**
     * The package name comes from the "package" launch extra.
     */
    private void openStickerPackage() {
        selectStickerPackage(intentExtras.getString("package"));
    }

    /**
     * Opens footer panel 1 and marks the PIP button as the open one, so tapping it again closes
     * the panel.
     */
    private void openPipTool() {
        showEditorPanel(1);
        selectedButtonId = R.id.button_pip;
    }

    /**
     * Removes every image sticker while text stickers stay, then runs the exit handler, which
     * hides the edit panels and, with no stickers left, restores the footer and header. Finally
     * the flipper returns to the empty panel 10.
     */
    private void closeStickerEdit() {
        removeStickerViews();
        stickerEditModeListener.onEditModeExit(null);
        stickerActive = false;
        if (editorFlipper.getDisplayedChild() != 10) {
            showEditorPanel(10);
            selectedButtonId = -1;
        }
        if (stickerEditOption.isShown()) {
            if (selectedSticker != null)
                selectedSticker.setViewSelected(false);
        }
    }

    /**
     * Scrolls the footer right by the measured width of the first child when overlays exist,
     * otherwise by the second child's width.
     */
    private void scrollToLayout(LinearLayout layout) {
        footerScroll.scrollTo(layout.getChildAt(hasOverlays ? 0 : 1)
                .getMeasuredWidth(), 0);
    }

    private void scrollFooterToStart() {
        footerScroll.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * The hierarchy listener gives every sticker added later a touch-up handler that stores the
     * current combined matrix.
     */
    private void findStickerContainers() {
        stickerViewContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
        stickerViewContainer.bringToFront();
        stickerViewContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());
        watermarkViewContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
        watermarkViewContainer.bringToFront();
    }

    /**
     * Lambdas forward the back, erase, redraw and zoom layouts to their handlers.
     */
    private void setEraserClickListeners() {
        backEraserButton.setOnClickListener(view -> onBackClick(view));
        eraserLayout.setOnClickListener(view -> onEraserClick(view));
        redrawLayout.setOnClickListener(view -> onRedrawClick(view));
        zoomLayout.setOnClickListener(view -> onZoomClick(view));
    }

    /**
     * Returns early when the repository list is null or empty, leaving the overlay button hidden
     * and overlayAdapter null; applyInitialTool checks that adapter before using it.
     */
    private void initOverlays() {
        List<BrushItem> overlays = OverlayRepository.overlays;
        hasOverlays = overlays != null && overlays.size() > 0;
        if (!hasOverlays) return;
        findViewById(R.id.button_overlay).setVisibility(View.VISIBLE);
        final LinearLayout transparentLayout = (LinearLayout) findViewById(R.id.ll_editor_overlay_transparent);

        // Single-selection list without labels or icons; a tap goes to onOverlaySelected with the
        // layout of the opacity bar.
        overlayAdapter = new BrushAdapter(overlays, this,
                R.layout.item_overlay_pattern);
        overlayAdapter.setShowLabels(false);
        overlayAdapter.setShowIcons(false);
        overlayAdapter.setSingleSelect(true);
        overlayAdapter.setOnItemClickListener((item, position) -> onOverlaySelected(transparentLayout, item, position));
        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcv_overlay_list);
        recyclerView.setLayoutManager(overlayLayoutManager);
        recyclerView.setAdapter(overlayAdapter);
        SeekBar overlaySeekBar = (SeekBar) findViewById(R.id.skb_overlay_transparent);
        FileUtil.tintSeekBar(this, overlaySeekBar);
        // Opacity is sent once, when the drag ends, instead of on every step, so only one beauty
        // pass runs per drag.
        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                filterEffectFragment.setBeautyAlpha(progress);
            }
        });
    }

    private void setSeekBarListeners() {
        sizeCutSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // The size follows the bar only while an eraser view exists, mapped to at
                        // most one fifth of the sticker's base width. The raw progress is shown,
                        // drawn in the size preview and saved under "sizeEraserSticker" for
                        // applyEraserSettings.
                        if (eraserView != null) {
                            eraserView
                                    .setSizeEraser((int) mapSizeToRange(progress, 0,
                                            selectedSticker.baseBitmap.getWidth() / 5));
                            sizeCountText.setText("" + progress);
                            circleSizeView.setSize(progress);
                            SettingsStore.putInt(FrameEditorActivity.this, "sizeEraserSticker",
                                    progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // While dragging, a circle preview shows the eraser's current size and
                        // hardness; releasing the bar hides it again.
                        if (eraserView != null) {
                            circleSizeView.setShow(true);
                            circleSizeView.setHardness(eraserView.getHardness());
                            circleSizeView.setSize(eraserView.getSizeEraser());
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        circleSizeView.setShow(false);
                    }
                });
        hardnessCutSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Hardness is passed unscaled, shown as a number, drawn in the preview and
                        // saved under "hardnessEraser".
                        if (eraserView != null) {
                            eraserView.setHardnessEraser(progress);
                            hardnessCountText.setText("" + progress);
                            circleSizeView.setHardness(progress);
                            SettingsStore.putInt(FrameEditorActivity.this,
                                    "hardnessEraser", progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (eraserView != null) {
                            circleSizeView.setShow(true);
                            circleSizeView.setHardness(eraserView.getHardness());
                            circleSizeView.setSize(eraserView.getSizeEraser());
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        circleSizeView.setShow(false);
                    }
                });

        // The sticker opacity and blur bars use the shared listener, which acts on the selected
        // sticker.
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Only in frame mode: hides the footer and turns the save button into a done button with a
     * sticker title, which myClickHandler then treats as the compose step.
     */
    private void showStickerEditHeader() {
        if (frameMode) {
            hideFooterBars();
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
            ((TextView) findViewById(R.id.text_save_pip_image)).setText("Done");
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
            onHeaderShown();
        }
    }

    /**
     * Closes any footer panel and opens the blur tool on the usual image choice.
     */
    private void openBlurTool() {
        showEditorPanel(10);
        Bitmap bitmap = editedBitmap != null && !editedBitmap.isRecycled()
                ? (previewMode == 0 || previewMode == 2 ? editedBitmap : sourceBitmap) : sourceBitmap;
        openEffectTool("blur", bitmap, null);
        selectedButtonId = -1;
    }

    /**
     * Only in frame mode: puts the save icon, label and default title back after sticker editing.
     */
    private void restoreEditorHeader() {
        if (frameMode) {
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save));
            ((TextView) findViewById(R.id.text_save_pip_image)).setText("Save");
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText(defaultTitle);
            onHeaderRestored();
        }
    }

    /**
     * Opens the color splash tool on the usual image choice without changing the flipper or the
     * selected button.
     */
    private void openColorSplash() {
        Bitmap bitmap = editedBitmap != null && !editedBitmap.isRecycled()
                ? (previewMode == 0 || previewMode == 2 ? editedBitmap : sourceBitmap) : sourceBitmap;
        openEffectTool("colorSplash", bitmap, null);
    }

    /**
     * When no image could be loaded, shows a centred error toast and finishes; onCreate stops
     * right after, because sourceBitmap is still null.
     */
    private void checkBitmapLoaded() {
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
    }

    /**
     * Opens the start tool named by the launch extras. The open flags are checked in a fixed order
     * (PIP, glitch, splash, brush, crop, blur, overlay) and only the first true one acts; without
     * one, the selected sticker name or frame type decides. Hide flags and footer setup follow.
     */
    private void applyInitialTool() {
        if (intentExtras.getBoolean("shop", false)) {
            String typeItem = intentExtras.getString("typeItem");
            // Only a shop launch whose item type is "sticker" opens a package. The 50 ms delay
            // lets the posted loadFragments run first, so shopFragment exists when the package is
            // selected.
            if (!typeItem.equals("background") && typeItem.equals("sticker")) {
                new Handler().postDelayed(() -> openStickerPackage(), 50L);
            }
        }
        if (fromFrame == -3) {
            new Handler().postDelayed(() -> openPipTool(), 100L);
        }
        if (pendingStickerOpen) {
            openStickerTab();
        }
        intentExtras.getBoolean("openMotion", false);
        boolean openPip = intentExtras.getBoolean("openPIP", false);
        boolean openGlitch = intentExtras.getBoolean("openGlitch", false);
        boolean openSplash = intentExtras.getBoolean("openSplash", false);
        boolean openBrush = intentExtras.getBoolean("openBrush", false);
        boolean openCrop = intentExtras.getBoolean("openCrop", false);
        boolean openBlur = intentExtras.getBoolean("openBlur", false);
        openOverlayFlag = intentExtras.getBoolean("openOverlay", false);
        String selectedStickerName = intentExtras.getString("selectedSticker", null);
        if (openPip) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            openPipFragment();
        } else if (openGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            openGlitchFragment();
        } else if (openSplash) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            openColorSplash();
        } else if (openBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            openBrushFragment();
        } else if (openCrop) {
            openCropFragment();
            openStickerTab();
        } else if (openBlur) {
            openBlurTool();
        } else if (openOverlayFlag) {
            openOverlayFragment();
        } else if (selectedStickerName == null || selectedStickerName.equals("")) {
            // With no sticker named, frame type 2 opens the frame panel and -2 shows the empty
            // panel; 0, the default -1 and any other value change nothing.
            int selectedFrame = intentExtras.getInt("selectedFrameType", -1);
            if (selectedFrame != 0) {
                if (selectedFrame == 2) {
                    openFrameOverlay();
                } else if (selectedFrame == -2) {
                    showEditorPanel(10);
                }
            }
        } else if (selectedStickerName.equals("_default_overlay")) {
            // The default overlay entry opens the overlay panel; the position from
            // "selectedStickerPos" is applied, selected and scrolled to only when it lies inside
            // the overlay list.
            if (overlayAdapter != null) {
                showEditorPanel(8);
                int selectedOverlayPos = intentExtras.getInt("selectedStickerPos", -1);
                if (selectedOverlayPos >= 0) {
                    List<BrushItem> overlays = OverlayRepository.overlays;
                    if (overlays != null && overlays.size() > selectedOverlayPos) {
                        BrushItem item = overlays.get(selectedOverlayPos);
                        filterEffectFragment.setSecondaryOverlayIndex(true, item.index);
                        filterEffectFragment.startRender();
                        overlayAdapter.setSelectedPosition(selectedOverlayPos);
                        if (overlayLayoutManager != null) {
                            overlayLayoutManager.scrollToPosition(selectedOverlayPos);
                        }
                    }
                }
            }
        } else {
            openStickerTab();
        }
        // Hide flags run after the opening step, so a tool opened above stays open even when its
        // footer button is then hidden.
        boolean hideEffect = intentExtras.getBoolean("hideEffect", false);
        boolean hideBlur = intentExtras.getBoolean("hideBlur", false);
        boolean hideGlitch = intentExtras.getBoolean("hideGlitch", false);
        if (hideEffect) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }
        if (hideBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }
        if (hideGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }
        // In frame mode the sticker panels lose their margins.
        if (frameMode) {
            setFooterMargins(0, 0, 0, 0);
        }
        // On devices flagged by DeviceUtil the footer scrolls right after 500 ms and back to the
        // start after 1500 ms.
        if (DeviceUtil.needsFooterScroll(this)) {
            final LinearLayout innerContainer = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            footerScroll.postDelayed(() -> scrollToLayout(innerContainer), 500L);
            footerScroll.postDelayed(() -> scrollFooterToStart(), 1500L);
        }
    }

    private void clearOverlayState() {
    }

    /**
     * An IOException counts as having no cut assets.
     */
    private boolean hasCutAssetsFolder() {
        try {
            return getAssets().list("cut").length > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A new fragment gets the source, the openOverlay flag and a callback whose save goes through
     * onEffectApplied, which rebuilds the canvas view around the result. It is shown with replace,
     * so it takes the place of whatever the container held.
     */
    private void openOverlayFragment() {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
        overlayFragmentRef = (OverlayEditorFragment) getSupportFragmentManager().findFragmentByTag("overlayFragment");
        if (overlayFragmentRef == null) {
            overlayFragmentRef = new OverlayEditorFragment();
            overlayFragmentRef.setSourceBitmap(sourceBitmap);
            overlayFragmentRef.setFromActivity(openOverlayFlag);
            overlayFragmentRef.setEditCallback(new FensaZoFragment.EditorCallback() {

                @Override
                public void onSaveBitmap(Bitmap bitmap) {
                    onEffectApplied(bitmap);
                    getSupportFragmentManager().beginTransaction()
                            .remove(overlayFragmentRef)
                            .commit();
                }

                @Override
                public void onDismiss(boolean isPreview) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(overlayFragmentRef)
                            .commit();
                }
            });
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.blur_fragment_container, overlayFragmentRef, "overlayFragment").commit();
    }

    /**
     * Shows the sticker button when either sticker asset folder has entries, or when a downloaded
     * folder whose name FileUtil accepts holds more than one file; otherwise hides it. An
     * IOException from the asset listing leaves the visibility unchanged.
     */
    private void updateStickerButtonVisibility() {
        try {
            String[] stickerAssets = getAssets().list("stickers");
            String[] defaultStickerAssets = getAssets().list("stickerDefault");
            File[] stickerFolders = FileUtil.getStickerDir(this, "/s/", "").listFiles();
            View stickBtn = findViewById(R.id.button_pip_sticker);
            if (stickerAssets != null && stickerAssets.length > 0) {
                stickBtn.setVisibility(View.VISIBLE);
            } else if ((defaultStickerAssets != null) && (defaultStickerAssets.length > 0)) {
                stickBtn.setVisibility(View.VISIBLE);
            } else if (stickerFolders != null && stickerFolders.length > 0) {
                boolean shouldShow = false;
                for (int i = 0; i < stickerFolders.length; i++) {
                    if (stickerFolders[i].isDirectory()
                            && FileUtil.isStickerFolder(stickerFolders[i].getName())
                            && stickerFolders[i].listFiles().length > 1) {
                        shouldShow = true;
                        break;
                    }
                }

                if (shouldShow) {
                    stickBtn.setVisibility(View.VISIBLE);
                } else {
                    stickBtn.setVisibility(View.GONE);
                }
            } else {
                stickBtn.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns frame mode on, creates the progress dialog, reads the screen size and sets the ad
     * height and default title. Everything that sizes the canvas view reads these values, so this
     * runs first in onCreate.
     */
    private void initDisplayAndHeader() {
        frameMode = true;
        progressDialog = new EraserProgressHelper(this);
        progressDialog.setCancelable(false);
        panelHeight = getResources().getDisplayMetrics().density * 140.0F;
        WindowManager wm = getWindowManager();
        // Display.getSize is used from API 13 on; older releases use the deprecated width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        pipLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);
        // With ads off, the sponsored slot collapses to height 0 and adHeight is 0, so the image
        // is centred on the screen itself.
        if (FreeConfig.isAdEnabled()) {
            adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            adHeight = 0.0F;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }
        defaultTitle = getString(R.string.edit_button_name);
        ((TextViewMainFont) findViewById(R.id.textView_header)).setText(defaultTitle);
    }

    /**
     * Selects the shop tab for the package when the fragment exists and the name is not empty,
     * then opens the sticker panel and logs the event.
     */
    private void selectStickerPackage(String packageName) {
        if (shopFragment != null && !FileUtil.isEmptyPath(packageName)) {
            int index = shopFragment.indexOf(packageName);
            shopFragment.clearSelection();
            shopFragment.selectTab(index);
        }
        showEditorPanel(3);
        selectedButtonId = R.id.button_pip_sticker;
        EventTracker.logEvent(this, "Frame-Sticker");
    }

    /**
     * Makes the result the new base, replays the texture or overlay, the adjustment and the
     * overlay pattern through the filter fragment, then swaps in a new EditorCanvasView. Its
     * constructor runs computeLayout, so imageMatrix is refitted to the new image.
     */
    private void onEffectApplied(Bitmap result) {
        setSourceBitmap(result);
        if (filterEffectFragment != null) {
            filterEffectFragment.setSourceBitmap(sourceBitmap);
            // Texture and overlay settings are sent only when one of their indexes is non-zero;
            // the adjustment itself is applied every time.
            if (editParameter.selectedTextureIndex != 0
                    || editParameter.selectedOverlayIndex != 0)
                filterEffectFragment.setParameter(editParameter);
            filterEffectFragment.applyBeauty(fullEditIndex, editParameter);
            if (overlayResId > 0) {
                filterEffectFragment.setSecondaryOverlayIndex(
                        filterEffectFragment.isSecondaryOverlay(),
                        overlayResId);
                filterEffectFragment.startRender();
            }
        }

        pipLayout.removeView(editorView);
        editorView = new EditorCanvasView(hostActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        editorView.foregroundPaint.setAlpha(foregroundAlpha);
        // Adding at index 0 keeps the new view below the other children of pipLayout, where the
        // old view sat.
        pipLayout.addView(editorView, 0, params);
        refreshBaseBitmap();
    }

    /**
     * Restores the footer and header; with compose, ComposeBitmapTask first flattens the image
     * stickers into the photo.
     */
    private void finishStickerEdit(boolean compose) {
        showFooterBars();
        if (compose) {
            new ComposeBitmapTask().execute();
        }
        restoreEditorHeader();
    }

    /**
     * Created lazily by selectTool. The order of the ten buttons must match normalIcons and
     * selectedIcons.
     */
    private void initToolButtons() {
        menuButtons = new Button[10];
        menuButtons[0] = (Button) findViewById(R.id.button_frame_overlay);
        menuButtons[1] = (Button) findViewById(R.id.button_pip);
        menuButtons[2] = (Button) findViewById(R.id.button_pip_layout);
        menuButtons[3] = (Button) findViewById(R.id.button_pip_sticker);
        menuButtons[4] = (Button) findViewById(R.id.button_pip_blender);
        menuButtons[5] = (Button) findViewById(R.id.button_pip_blur);
        menuButtons[6] = (Button) findViewById(R.id.button_pip_watermark);
        menuButtons[7] = (Button) findViewById(R.id.button_pip_cartoon);
        menuButtons[8] = (Button) findViewById(R.id.button_overlay);
        menuButtons[9] = (Button) findViewById(R.id.btn_sticker_echo);
    }

    /**
     * Closes the sticker blur panel and shows the option bar again.
     */
    private void closeStickerBlur() {
        blurStickerActive = false;
        stickerEditOption.setVisibility(View.VISIBLE);
        stickerBlurLayout.setVisibility(View.GONE);
    }

    /**
     * Collects first and removes afterwards, because removing inside the index loop would shift
     * the later children and skip some.
     */
    private void removeStickerViews() {
        int childCount = stickerViewContainer.getChildCount();
        List<View> stickerViews = new ArrayList<>();
        for (int index = 0; index < childCount; index++) {
            View childAt = stickerViewContainer.getChildAt(index);
            if (childAt instanceof StickerView)
                stickerViews.add(childAt);
        }
        for (int i = 0; i < stickerViews.size(); i++) {
            View stickerView = stickerViews.get(i);
            stickerViewContainer.removeView(stickerView);
        }
    }

    private void closeHairColor() {
        hairColorActive = false;
        stickerEditOption.setVisibility(View.VISIBLE);
        stickerHairColorLayout.setVisibility(View.GONE);
    }

    /**
     * Only acts when no frame is selected.
     */
    private void refreshBaseBitmap() {
        if (selectedIndex == -1) {
            setBitmapsForEditor(sourceBitmap);
        }
    }

    /**
     * Returns at once when no eraser is open, which lets myClickHandler call it on every tap.
     * Saving copies the erased bitmap into the sticker and resets its skew; in both cases the
     * eraser commits, the stickers are unfrozen, the sticker takes back the eraser's alpha and the
     * option bar returns.
     */
    private void finishEraserSticker(boolean save) {
        if (eraserView == null)
            return;
        eraserStickerActive = false;
        if (save) {
            selectedSticker.setBitmapSticker(eraserView.getSourceBitmap());
            selectedSticker.applySkew(0.0F, 0.0F, 0, 0, 0);
        }
        eraserView.commit();
        unfreezeStickers();
        selectedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserStickerLayout.removeView(eraserView);
        eraserView = null;
        stickerEraserLayout.setVisibility(View.GONE);
        stickerEditOption.setVisibility(View.VISIBLE);
    }

    private void setBitmapsForEditor(Bitmap baseBitmap) {
    }

    /**
     * Saving copies the skewed bitmap into the sticker and resets its skew values. openSkewSticker
     * set the sticker's alpha to 0 while the skew view drew it, so alpha 255 here shows it again
     * on both save and cancel.
     */
    private void finishSkewSticker(boolean save) {
        if (skewView == null)
            return;
        if (save) {
            selectedSticker.setStickerSource(skewView.getSourceBitmap());
            selectedSticker.applySkew(0.0F, 0.0F, 0, 0, 0);
        }
        selectedSticker.setBitmapAlpha(255);
        unfreezeStickers();
        eraserStickerLayout.removeView(skewView);
        skewView = null;
        stickerSkewLayout.setVisibility(View.GONE);
        stickerEditOption.setVisibility(View.VISIBLE);
        skewActive = false;
    }

    /**
     * Fits with the shared 0.4 scale.
     */
    private void fitSticker(StickerView sticker) {
        fitStickerWithScale(sticker, stickerScaleFactor);
    }

    private void closeTransparency() {
        transparencyActive = false;
        stickerEditOption.setVisibility(View.VISIBLE);
        stickerTransparentLayout.setVisibility(View.GONE);
    }

    /**
     * Fits the sticker's bitmap into the display, maps the bitmap centre through that matrix and
     * scales about the mapped point, so the sticker stays centred at the smaller size. A fit that
     * fills a 1080 px wide display ends 432 px wide at 0.4.
     */
    private void fitStickerWithScale(StickerView sticker, float scale) {
        Matrix matrix = MatrixUtil.fitCenterMatrix(sticker.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        float[] center = {sticker.getSavedStickerBitmap().getWidth() / 2.0F, sticker.getSavedStickerBitmap().getHeight() / 2.0F};
        matrix.mapPoints(center);
        matrix.postScale(scale, scale, center[0], center[1]);
        sticker.setCanvasMatrix(matrix);
    }

    /**
     * Hides the option bar and sets the blur bar from the sticker's current radius.
     */
    private void openStickerBlur() {
        blurStickerActive = true;
        stickerEditOption.setVisibility(View.GONE);
        stickerBlurLayout.setVisibility(View.VISIBLE);
        blurSeekBar.setProgress(FileUtil.blurToProgress(selectedSticker.getBlurSticker()));
    }

    /**
     * Hides the option bar and shows the hair color list; the list was set to this sticker's index
     * in onEditModeEnter.
     */
    private void openHairColor() {
        hairColorActive = true;
        stickerEditOption.setVisibility(View.GONE);
        stickerHairColorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The eraser view works on the selected sticker with the image matrix and the canvas view.
     * Stored settings are applied 50 ms later through postDelayed, and the other stickers are
     * frozen while it is open. The option bar is made INVISIBLE rather than GONE, so it keeps its
     * space in the layout.
     */
    private void openEraserSticker() {
        eraserStickerActive = true;
        eraserView = null;
        eraserView = new EraserStickerView(this, selectedSticker);
        eraserView.setBitmapAlpha(selectedSticker.getBitmapAlpha());
        eraserView.setUndoRedoStateChangeListener(undoRedoListener);
        eraserView.setPipMatrix(imageMatrix);
        eraserView.setPipView(editorView);
        eraserView.postDelayed(() -> applyEraserSettings(), 50L);
        eraserStickerLayout.addView(eraserView);
        freezeStickers();
        stickerEraserLayout.setVisibility(View.VISIBLE);
        stickerEraserLayout.bringToFront();
        stickerEditOption.setVisibility(View.INVISIBLE);
    }

    // Takes the text stickers out of the container so only image stickers get composed.
    private void collectTextViews() {
        stickerTempViews.clear();
        for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
            View child = stickerViewContainer.getChildAt(i);
            if (child instanceof TextStickerView) {
                stickerTempViews.add(child);
            }
        }
        // Each collected view is matched by identity against the container's children before
        // removal.
        for (int i = 0; i < stickerTempViews.size(); i++) {
            View view = stickerTempViews.get(i);
            for (int j = 0; j < stickerViewContainer.getChildCount(); j++) {
                if (view == stickerViewContainer.getChildAt(j)) {
                    stickerViewContainer.removeView(view);
                }
            }
        }
    }

    /**
     * The skew view draws the sticker's saved bitmap while the sticker itself is hidden by alpha
     * 0; finishSkewSticker restores alpha 255.
     */
    private void openSkewSticker() {
        skewActive = true;
        skewView = new StickerSkewView(this, selectedSticker,
                selectedSticker.getSavedStickerBitmap());
        selectedSticker.setBitmapAlpha(0);
        eraserStickerLayout.addView(skewView);
        // As with the eraser, the stickers above the skew view let its touches through.
        freezeStickers();
        stickerSkewLayout.setVisibility(View.VISIBLE);
        stickerEditOption.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks the frame button as open and shows panel 0; myClickHandler routes this button to the
     * empty panel, so only start-up uses this path.
     */
    private void openFrameOverlay() {
        selectedButtonId = R.id.button_frame_overlay;
        showEditorPanel(0);
    }

    /**
     * Hides the option bar and sets the opacity bar from the sticker's current alpha.
     */
    private void openTransparency() {
        transparencyActive = true;
        stickerEditOption.setVisibility(View.GONE);
        stickerTransparentLayout.setVisibility(View.VISIBLE);
        opacitySeekBar.setProgress(selectedSticker.getBitmapAlpha());
    }

    /**
     * Saves imageMatrix first so resetMatrix can put the image back at this placement when sticker
     * editing ends.
     */
    private void openStickerTab() {
        editorView.saveMatrix();
        showEditorPanel(3);
        selectedButtonId = R.id.button_pip_sticker;
    }

    /**
     * Resolves the picked URI to a path, reads its stored orientation and loads it with the size
     * argument 1000 before rotating; an unreadable orientation counts as 0.
     */
    private Bitmap loadBitmapFromIntent(Intent intent) {
        String selectedPath = UriUtil.getPath(this, intent.getData());
        int orientation;
        try {
            orientation = FileUtil.readOrientation(selectedPath);
        } catch (IOException e) {
            e.printStackTrace();
            orientation = 0;
        }
        return FileUtil.rotateBitmap(BitmapUtils.loadBitmapFile(selectedPath, 1000), selectedPath, orientation);
    }

    /**
     * Same reuse pattern as the other tools: a new fragment gets the image, callback and extras
     * and is added, an existing one gets a fresh callback and image. The result becomes the new
     * source through setFensaZoBitmap.
     */
    private void openGlitchFragment() {
        EffectCallback glitchCallback = new EffectCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                editorView.setFensaZoBitmap(bitmap);
                getSupportFragmentManager().beginTransaction().remove(glitchFragment).commit();
                refreshBaseBitmap();
            }

            @Override
            public void onDismiss(boolean isPreview) {
                getSupportFragmentManager().beginTransaction().remove(glitchFragment).commit();
            }
        };
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        GlitchFragment fragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        glitchFragment = fragment;
        Bitmap bitmap = editedBitmap != null && !editedBitmap.isRecycled()
                ? (previewMode == 0 || previewMode == 2 ? editedBitmap : sourceBitmap) : sourceBitmap;
        if (fragment == null) {
            glitchFragment = new GlitchFragment();
            glitchFragment.setSourceBitmap(bitmap);
            glitchFragment.setCallback(glitchCallback);
            glitchFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.motion_fragment_container, glitchFragment, "glitch_fragment").commitAllowingStateLoss();
            return;
        }
        fragment.setCallback(glitchCallback);
        glitchFragment.setSourceBitmap(bitmap);
    }

    /**
     * Logs the call and then starts the activity; a null intent is skipped instead of started.
     */
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Logs the call and starts the activity for a result; a null intent is skipped.
     */
    public static void startActivityForResultLogged(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * isFilePath chooses between a file path and a content URI string; both loaders get the
     * orientation and the size argument 1500.
     */
    private Bitmap loadScaledBitmap(String source, int orientation, boolean isFilePath) {
        if (isFilePath) {
            return BitmapLoader.loadFile(source, orientation, 1500);
        }
        return BitmapLoader.loadUri(this, Uri.parse(source), orientation, 1500);
    }

    /**
     * Closes any footer panel and opens the PIP tool on the usual image choice; its result becomes
     * the new source.
     */
    private void openPipFragment() {
        showEditorPanel(10);
        selectedButtonId = -1;
        EffectCallback pipCallback = new EffectCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                editorView.setFensaZoBitmap(bitmap);
                getSupportFragmentManager().beginTransaction().remove(pipFragment).commit();
                refreshBaseBitmap();
            }

            @Override
            public void onDismiss(boolean isPreview) {
                getSupportFragmentManager().beginTransaction().remove(pipFragment).commit();
            }
        };
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        PipFragment fragment = (PipFragment) getSupportFragmentManager().findFragmentByTag("pip_fragment");
        pipFragment = fragment;
        Bitmap bitmap = editedBitmap != null && !editedBitmap.isRecycled()
                ? (previewMode == 0 || previewMode == 2 ? editedBitmap : sourceBitmap) : sourceBitmap;
        if (fragment == null) {
            pipFragment = new PipFragment();
            pipFragment.setSourceBitmap(bitmap);
            pipFragment.setCallback(pipCallback);
            pipFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.motion_fragment_container, pipFragment, "pip_fragment").commitAllowingStateLoss();
            return;
        }
        fragment.setCallback(pipCallback);
        pipFragment.setSourceBitmap(bitmap);
    }

    /**
     * For normal launches the photo comes from selectedImagePath, and images under 500 px wide are
     * upscaled; load errors are swallowed, leaving sourceBitmap null. For -3 and -6 the first cut
     * asset, or a blank image for shop backgrounds, becomes the base, and the temp file is
     * decoded. checkBitmapLoaded closes the editor when nothing loaded.
     */
    private void readIntentExtrasAndLoad() {
        hasCutAssets = hasCutAssetsFolder();
        boolean fromFile = getIntent().getExtras().getBoolean("fromFile");
        boolean isShopBackground = intentExtras.getBoolean("shop", false)
                && intentExtras.getString("typeItem").equals("background");
        if (fromFrame != -3 && fromFrame != -6) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                sourceBitmap = loadScaledBitmap(selectedImagePath, imageOrientation, fromFile);
                if (sourceBitmap.getWidth() < 500) {
                    sourceBitmap = FileUtil.upscale(sourceBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (hasCutAssets) {
                // A shop background launch gets a blank, fully transparent 500 by 500 ARGB_8888
                // canvas instead of the first cut asset.
                setSourceBitmap(isShopBackground ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : loadDefaultCutBitmap());
                // Leaving frame mode changes Back and the save and cancel buttons: sub-panels
                // close first, and stickers are never composed before saving.
                frameMode = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }
            try (InputStream in = openFileInput("tmp191119")) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // For -6 the decoded image replaces the base directly and is saved with alpha; for
                // -3 it becomes a sticker instead.
                if (fromFrame == -6) {
                    sourceBitmap = bitmap;
                    hasAlpha = true;
                } else {
                    // Posted so the sticker is added after onCreate has built the canvas view, the
                    // containers and the listeners it needs.
                    new Handler().post(() -> applyLoadedBitmap(bitmap));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        checkBitmapLoaded();
    }

    /**
     * Syncs the hair color list with the selected sticker's stored index when both exist.
     */
    private void updateHairColorSelection() {
        if (selectedSticker != null) {
            if (hairColorAdapter != null) {
                hairColorAdapter.setSelectedIndex(selectedSticker.getColorStickerIndex());
            }
        }
    }

    /**
     * Applies the same margins to every sticker edit sub-panel.
     */
    private void setFooterMargins(int left, int top, int right, int bottom) {
        applyMargins(stickerSkewLayout, left, top, right, bottom);
        applyMargins(stickerEditOption, left, top, right, bottom);
        applyMargins(stickerTransparentLayout, left, top, right, bottom);
        applyMargins(stickerBlurLayout, left, top, right, bottom);
        applyMargins(stickerHairColorLayout, left, top, right, bottom);
    }

    /**
     * Decodes the first file of the first folder under "cut", in the order AssetManager lists
     * them; an IOException returns null.
     */
    private Bitmap loadDefaultCutBitmap() {
        try {
            String[] folders = getAssets().list("cut");
            String[] files = getAssets().list("cut/" + folders[0]);
            try (InputStream in = getAssets().open("cut/" + folders[0] + "/" + files[0])) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only views whose layout params carry margins are changed; requestLayout makes the new
     * margins take effect.
     */
    private void applyMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Reads the launch mode, image path and orientation used by readIntentExtrasAndLoad; the
     * extras bundle is kept for applyInitialTool.
     */
    private void readIntentExtras() {
        intentExtras = getIntent().getExtras();
        fromFrame = intentExtras.getInt("fromFrame", 0);
        selectedImagePath = intentExtras.getString("selectedImagePath");
        intentExtras.getInt("MAX_SIZE");
        imageOrientation = intentExtras.getInt("orientationImage");
        intentExtras.getBoolean("hideFrame", false);
        frameMode = true;
    }

    /**
     * Returns 0 for a null URI or when the orientation cannot be read.
     */
    private int readImageOrientation(Uri uri) {
        if (uri != null) {
            String path = UriUtil.getPath(this, uri);
            try {
                return FileUtil.readOrientation(path);
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Restores the previous button's normal icon and text color, then highlights the new one. For
     * example, selectTool(3) after selectTool(0) resets the frame button and highlights the
     * sticker button; selectTool(-1) only clears.
     */
    private void selectTool(int index) {
        if (menuButtons == null) {
            initToolButtons();
        }
        int previous = selectedToolIndex;
        if (previous >= 0) {
            Button button = menuButtons[previous];
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, normalIcons[previous]), null, null);
            button.setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
        }
        // An index of -1 only clears the previous highlight. previous is always an index that
        // passed this check earlier.
        if (index >= 0 && index < selectedIcons.length) {
            Button button = menuButtons[index];
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, selectedIcons[index]), null, null);
            button.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        selectedToolIndex = index;
    }

    /**
     * Returns true as soon as one StickerView child is found; text stickers do not count.
     */
    private boolean hasStickers() {
        for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
            if (stickerViewContainer.getChildAt(i) instanceof StickerView) return true;
        }
        return false;
    }

    /**
     * For a new fragment, filterName selects the tool; "eraser_sticker" also gets the selected
     * sticker, the view offsets and its own callback that writes the result into currentSticker.
     * An existing fragment keeps its tool, gets the shared callback and the usual image choice,
     * and srcBitmap and presetBitmap are not used for it.
     */
    public void openEffectTool(String filterName, Bitmap srcBitmap, Bitmap presetBitmap) {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
        FensaZoFragment fragment = (FensaZoFragment) getSupportFragmentManager()
                .findFragmentByTag("blur_fragment");
        blurFragment = fragment;
        if (fragment == null) {
            blurFragment = FensaZoFragment.newInstance(filterName);
            blurFragment.setCallback(fensaZoCallback);
            if (filterName.equalsIgnoreCase("eraser_sticker")) {
                blurFragment.setStickerConfig(selectedSticker);
                blurFragment.setOffset(editorView.getOffsetX(), editorView.getOffsetY());
                blurFragment.setCallback(new FensaZoFragment.EditorCallback() {
                    @Override
                    public void onSaveBitmap(Bitmap bmp) {
                        eraserStickerActive = false;
                        currentSticker.setBitmapSticker(bmp);
                        blurFragment.setOriginalBitmap(null);
                        getSupportFragmentManager().beginTransaction()
                                .remove(blurFragment)
                                .commit();
                    }

                    @Override
                    public void onDismiss(boolean isPreview) {
                        blurFragment.setOriginalBitmap(null);
                        getSupportFragmentManager().beginTransaction()
                                .remove(blurFragment)
                                .commit();
                    }
                });
            }
            if (presetBitmap != null) blurFragment.setOverlayBitmap(presetBitmap);
            blurFragment.setOriginalBitmap(srcBitmap);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.blur_fragment_container,
                            blurFragment,
                            "blur_fragment")
                    .commitAllowingStateLoss();
            return;
        }
        fragment.setCallback(fensaZoCallback);
        blurFragment.setOriginalBitmap((editedBitmap != null && !editedBitmap.isRecycled())
                ? (previewMode == 0 || previewMode == 2 ? editedBitmap : sourceBitmap) : sourceBitmap);
    }

    /**
     * Same reuse pattern as the other tools. Cropping goes through cropCallback, which crops in
     * the canvas view and then removes the fragment.
     */
    void openCropFragment() {
        ((FrameLayout) findViewById(R.id.crop_fragment_container)).bringToFront();
        CropFragment fragment = (CropFragment) getSupportFragmentManager()
                .findFragmentByTag("crop_fragment");
        cropFragment = fragment;
        if (fragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCallback(cropCallback);
            if (editedBitmap != null && !editedBitmap.isRecycled()) {
                if (previewMode == 0 || previewMode == 2) {
                    cropFragment.setSourceBitmap(editedBitmap);
                } else {
                    cropFragment.setSourceBitmap(sourceBitmap);
                }
            } else {
                cropFragment.setSourceBitmap(sourceBitmap);
            }
            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.crop_fragment_container,
                            cropFragment,
                            "crop_fragment")
                    .commitAllowingStateLoss();
            return;
        }
        fragment.setCallback(cropCallback);
        if (editedBitmap != null && !editedBitmap.isRecycled()) {
            if (previewMode == 0 || previewMode == 2) {
                cropFragment.setSourceBitmap(editedBitmap);
            } else {
                cropFragment.setSourceBitmap(sourceBitmap);
            }
        } else {
            cropFragment.setSourceBitmap(sourceBitmap);
        }
    }

    /**
     * Built once. A fragment found by tag is restored with the source and parameters; otherwise a
     * new one is added. Either way it starts hidden, and applyFullEffect shows it later. Failed
     * commits are swallowed.
     */
    void openFullFragment() {
        if (fullEditFragment == null) {
            FullEditFragment fragment = (FullEditFragment) getSupportFragmentManager()
                    .findFragmentByTag("FULL_FRAGMENT");
            fullEditFragment = fragment;
            if (fragment == null) {
                fullEditFragment = new FullEditFragment();
                fullEditFragment.setArguments(getIntent().getExtras());
                fullEditFragment.setSourceBitmap(sourceBitmap);
                try {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.pip_effect_fragment_container,
                                    fullEditFragment, "FULL_FRAGMENT")
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                }
            } else {
                fragment.restoreState(sourceBitmap, editParameter);
            }

            try {
                getSupportFragmentManager().beginTransaction()
                        .hide(fullEditFragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
            }

            fullEditFragment
                    .setCallback(new FullEditFragment.EditCallback() {

                        @Override
                        public void onResult(Bitmap bmp, Parameter parameter) {
                            // An adjustment result becomes the preview, the secondary overlay is
                            // turned off, a copy of the parameters is kept and the panel hides
                            // again.
                            editedBitmap = bmp;
                            if (filterEffectFragment != null)
                                filterEffectFragment.setSecondaryOverlay(false);
                            editorView.setEditParameter(parameter);
                            editorView.postInvalidate();
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .hide(fullEditFragment)
                                    .commitAllowingStateLoss();
                        }

                        @Override
                        public void onIndexChanged(int index) {
                            fullEditIndex = index;
                        }

                        @Override
                        public void onCancel() {
                            setFullEditVisible(false);
                            editorView.postInvalidate();
                        }
                    });
            // loadFragments already runs on the main thread, so runOnUiThread runs this at once;
            // the effect container goes to the front after the fragment is added.
            runOnUiThread(() -> bringEffectContainerToFront());
        }
    }

    /**
     * Looks up the fragment by tag only while the field is null, and adds a new one when the
     * lookup also fails.
     */
    void refreshShopFragment() {
        if (shopFragment == null
                && (shopFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab")) == null) {
            shopFragment = ShopFragment.newInstance(getIntent().getExtras(), false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fml_sticker_shop_container,
                            shopFragment, "ShopFragmentTab")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Fills tempBitmap with the solid color and gives it to a ColorOverlayFilter, so the GPU pass
     * combines bmp with that color layer. The filtered result is copied to a mutable ARGB_8888
     * bitmap and then passed through a FilterItem with a parameter of 50. tempBitmap is reused on
     * each call and recycled in onDestroy.
     */
    public Bitmap applyHairColor(Bitmap bmp, int color) {
        gpuImage.setImage(bmp);
        tempBitmap = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        ImageFilter colorFilter = new ColorOverlayFilter();
        colorFilter.setBitmap(tempBitmap);
        gpuImage.setFilter(colorFilter);
        canvas.drawColor(color);
        Bitmap hair = gpuImage.getBitmapWithFilterApplied().copy(
                Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888,
                true);

        FilterItem filter = new FilterItem();
        filter.addParam(new FilterParam(50));
        return filter.apply(hair.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Asks before leaving; confirming clears temporary data and finishes.
     */
    public void confirmDiscard() {
        DialogUtil.showConfirm(this, null,
                getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true,
                (dialog, which) -> onDiscardConfirmed(dialog, which));
    }

    /**
     * Deselects every other StickerView before selecting the given one, so at most one image
     * sticker is selected.
     */
    void selectSticker(StickerView sticker) {
        if (stickerViewContainer != null
                && stickerViewContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
                View child = stickerViewContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
        sticker.setViewSelected(true);
    }

    /**
     * Type 0 loads from assets, type 2 from a file path, and any other type uses the bitmap
     * already in the item. A missing bitmap shows an error toast, yet sticker mode and the sticker
     * header are still turned on. The delete and zoom icons are decoded once and shared by every
     * sticker.
     */
    @Override
    public void onStickerSelected(BrushItem item, int position) {
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_delete);
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_zoom);
        }

        if (item.getType() == 0) {
            Bitmap bmp = BitmapUtils.loadSticker(this, item.assetPath, -1);
            if (bmp == null) {
                Toast.makeText(this,
                                getString(R.string.sticker_loading_error_message),
                                Toast.LENGTH_LONG)
                        .show();
            } else {
                currentSticker = new StickerView(this, bmp, null, deleteIcon, zoomIcon, item.index, null);
                currentSticker.setTextAndStickerSelectedListener(StickerSelectionHelper.createSelectedListener(stickerViewContainer));
                currentSticker.setStickerViewEditModeListener(stickerEditModeListener);
                selectSticker(currentSticker);
                stickerViewContainer.addView(currentSticker);
                fitSticker(currentSticker);
            }
        } else if (item.getType() != 2) {
            Bitmap bmp = item.getBitmap();
            if (bmp != null) {
                currentSticker = new StickerView(this, bmp, null, deleteIcon, zoomIcon, item.index, null);
                currentSticker.setTextAndStickerSelectedListener(StickerSelectionHelper.createSelectedListener(stickerViewContainer));
                currentSticker.setStickerViewEditModeListener(stickerEditModeListener);
                // Stickers from a bitmap are left unselected in -3 launches, where the cut-out
                // arrives as a sticker.
                if (fromFrame != -3) {
                    selectSticker(currentSticker);
                }
                fitSticker(currentSticker);
                stickerViewContainer.addView(currentSticker);
            } else {
                Toast.makeText(this,
                                getString(R.string.sticker_loading_error_message),
                                Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Bitmap bmp = BitmapUtils.loadBitmapFile(item.filePath, -1);
            if (bmp == null) {
                Toast.makeText(this,
                                getString(R.string.sticker_loading_error_message),
                                Toast.LENGTH_LONG)
                        .show();
            } else {
                currentSticker = new StickerView(this, bmp, null, deleteIcon, zoomIcon, item.index, item.filePath);
                currentSticker.setTextAndStickerSelectedListener(StickerSelectionHelper.createSelectedListener(stickerViewContainer));
                currentSticker.setStickerViewEditModeListener(stickerEditModeListener);
                if (frameType != -1 && frameType != -2) {
                    selectSticker(currentSticker);
                }
                stickerViewContainer.addView(currentSticker);
                fitSticker(currentSticker);
            }
        }
        stickerActive = true;
        showStickerEditHeader();
    }

    /**
     * Every child is treated as a DecorateView. Children with a saved matrix are first reset to
     * it, then given their canvas matrix followed by combinedMatrix. Callers pass
     * getCombinedMatrix(), which is that same object; m itself is only checked for null.
     */
    void applyMatricesToStickers(Matrix m) {
        if (m != null) {
            if (stickerViewContainer != null && stickerViewContainer.getChildCount() > 0) {
                int stickerViewSize = stickerViewContainer.getChildCount();
                for (int i = 0; i < stickerViewSize; i++) {
                    DecorateView stickerView = (DecorateView) stickerViewContainer.getChildAt(i);
                    BaseData data = stickerView.getData();
                    MyMatrix decorateMatrix = data.getImageSaveMatrix();
                    if (decorateMatrix != null) {
                        stickerView.setMatrix(decorateMatrix);
                        MyMatrix matrix = new MyMatrix(data.getCanvasMatrix());
                        matrix.postConcat(combinedMatrix);
                        stickerView.setMatrix(matrix);
                        stickerView.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Reloads the full edit fragment with the current source and parameters and shows it.
     */
    public void applyFullEffect() {
        fullEditFragment.restoreState(sourceBitmap, editParameter);
        setFullEditVisible(true);
    }

    /**
     * Opens a chooser for any image; the result returns in onActivityResult under requestCode, and
     * a device without a picker gets a short toast.
     */
    public void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResultLogged(this, Intent.createChooser(intent,
                    "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the shop screen; the request code also goes in as the "request" extra.
     */
    public void openShopActivity(int requestCode) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", requestCode);
        startActivityForResultLogged(this, intent, requestCode);
    }

    /**
     * Linear map of a 0 to 100 progress onto lower to upper: progress 25 with 0 and 80 gives 80 *
     * 25 / 100 + 0 = 20.
     */
    public float mapSizeToRange(int progress, float lower, float upper) {
        return (upper - lower) * progress / 100.0F + lower;
    }

    /**
     * Shared onClick handler for the editor buttons. Each tap first closes any eraser without
     * saving and deselects the sticker. Tapping the button whose panel is already open, or the
     * frame overlay button, returns the flipper to the empty panel 10 instead.
     */
    public void myClickHandler(View target) {
        finishEraserSticker(false);
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }
        int id = target.getId();
        if (selectedButtonId != id && id != R.id.button_frame_overlay) {
            if (id == R.id.button_overlay) {
                showEditorPanel(8);
                selectedButtonId = id;
            } else if (id == R.id.button_pip_sticker) {
                // In frame mode any frame is dropped before the sticker panel opens, and the image
                // placement is saved for resetMatrix.
                if (frameMode) setFrameBitmaps(0, null, null);
                showEditorPanel(3);
                selectedButtonId = id;
                EventTracker.logEvent(this, "Frame-Sticker");
                editorView.saveMatrix();
            } else if (id == R.id.button_pip_text) {
                showEditorPanel(10);
                if (textToolHelper != null) textToolHelper.openTextEditor(
                        hostActivity, stickerViewContainer, containerId);
                selectedButtonId = -1;
                EventTracker.logEvent(this, "Frame-Text");
            } else if (id == R.id.button_pip_adj) {
                showEditorPanel(10);
                applyFullEffect();
                selectedButtonId = -1;
                EventTracker.logEvent(this, "Frame-Adjustment");
            } else if (id == R.id.button_pip) {
                showEditorPanel(1);
                selectedButtonId = id;
                EventTracker.logEvent(this, "Frame-FrameBtn");
            } else if (id == R.id.button_save_pip_image) {
                // Outside frame mode the save button only saves. In frame mode with stickers
                // active, the image goes back to its saved placement, text stickers are set aside
                // and the image stickers are composed into the photo instead of saving.
                if (!frameMode) stickerActive = false;
                if (stickerActive) {
                    editorView.resetMatrix();
                    stickerActive = false;
                    collectTextViews();
                    finishStickerEdit(true);
                } else {
                    startSaveTask(actionSaveNormal);
                }
            } else if (id == R.id.button_cancel_pip_image) {
                // Cancel with stickers active in frame mode resets the placement and removes the
                // image stickers; otherwise it asks whether to discard.
                if (!frameMode) stickerActive = false;
                if (stickerActive) {
                    editorView.resetMatrix();
                    closeStickerEdit();
                } else confirmDiscard();
            } else if (id == R.id.button_pip_layout) {
                showEditorPanel(2);
                selectedButtonId = id;
                EventTracker.logEvent(this, "Frame-Tool");
            } else if (id == R.id.button_straighten_rotate_left) {
                // setScaleMatrix modes 3 and 2 rotate the image by -90 and 90 degrees, and modes 5
                // and 4 mirror it about its centre.
                editorView.setScaleMatrix(3);
            } else if (id == R.id.button_straighten_rotate_right) {
                editorView.setScaleMatrix(2);
            } else if (id == R.id.button_straighten_flip_horizontal) {
                editorView.setScaleMatrix(5);
            } else if (id == R.id.button_straighten_flip_vertical) {
                editorView.setScaleMatrix(4);
            } else if (id == R.id.button_pip_crop) {
                showEditorPanel(10);
                openCropFragment();
                selectedButtonId = -1;
                EventTracker.logEvent(this, "Frame-Crop");
            } else if (id == R.id.button_pip_blur) {
                openBlurTool();
            } else if (id == R.id.button_pip_brush) {
                openBrushFragment();
            } else if (id == R.id.btnFrameEditorBorderBitmap) {
                openBorderFragment();
            } else if (id == R.id.button_pip_blender) {
                showEditorPanel(4);
                selectedButtonId = id;
            } else if (id == R.id.btn_sticker_shop) {
                // The shop result returns in onActivityResult under 2311.
                openShopActivity(2311);
            } else if (id == R.id.button_pip_cut) {
                showEditorPanel(10);
                selectedButtonId = -1;
                // A picked image returns under 9; onActivityResult may then start CutActivity
                // under 10, whose result is added as a sticker.
                pickImageFromGallery(9);
            } else if (id == R.id.button_pip_dispersion) {
                showEditorPanel(10);
                selectedButtonId = -1;
            } else if (id == R.id.button_pip_motion) {
            } else if (id == R.id.button_pip_watermark) {
                showEditorPanel(6);
                selectedButtonId = id;
            } else if (id == R.id.button_pip_pip) {
                openPipFragment();
            } else if (id == R.id.button_pip_glitch) {
                openGlitchFragment();
            } else if (id == R.id.button_pip_color) {
                openColorSplash();
            } else if (id == R.id.button_pip_blur_effect) {
                openEffectFragment();
            } else if (id == R.id.btn_sticker_echo) {
                // The echo button is handled elsewhere, so this returns before any panel changes.
                return;
            } else {
                // Any other id goes to the full edit fragment when it is visible.
                if (fullEditFragment != null
                        && fullEditFragment.isVisible()) {
                    fullEditFragment.myClickHandler(target);
                }
            }
        } else {
            showEditorPanel(10);
            selectedButtonId = -1;
        }
    }

    /**
     * Starts the save task for every action, but only the normal and quit actions log an event.
     */
    public void startSaveTask(int action) {
        new SaveImageTask().execute(action);
        String event;
        if (action == actionSaveNormal) {
            event = "Frame-SaveNormal";
        } else {
            if (action != actionSaveQuit) {
                return;
            }
            event = "Frame-SaveQuit";
        }
        EventTracker.logEvent(this, event);
    }

    /**
     * Passes the saved URI as a string under "KEY_CHOOSE"; a null URI opens nothing.
     */
    void openSaveAndShare(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(context, SaveAndShareActivity.class);
            Bundle extras = new Bundle();
            extras.putString("KEY_CHOOSE", uri.toString());
            intent.putExtras(extras);
            startActivityLogged(this, intent);
        }
    }

    /**
     * Handles results by request code: 2311 from the shop, 9 from the gallery, 10 from CutActivity
     * and 1 for the image picker. 8181 and 8228 send a picked image to the overlay fragment as its
     * background or as a sticker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished download selects that package's tab; a named sticker without the download
        // flag is marked downloaded instead.
        if (requestCode == 2311 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String stickerName = data.getStringExtra("is_use_sticker");
                if (data.getBooleanExtra("is_download_completed", false)) {
                    if (shopFragment != null) {
                        int selectedTabIndex = shopFragment.indexOf(stickerName);
                        shopFragment.clearSelection();
                        shopFragment.selectTab(selectedTabIndex);
                    }
                } else if (stickerName != null && !stickerName.equals("")) {
                    if (shopFragment != null) {
                        shopFragment.markDownloaded(stickerName);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // The orientation is read before ImagePicker runs, so the cut request can pass it to
            // CutActivity with the path and the "from" value -2.
            final int cutImageRotation = readImageOrientation(data.getData());
            final ImagePicker picker = new ImagePicker(this);
            picker.setListener(new ImagePicker.Listener() {

                @Override
                public void onCutRequested() {
                    Intent cutIntent = new Intent(getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", picker.selectedPath);
                    cutIntent.putExtra("orientationImage", cutImageRotation);
                    cutIntent.putExtra("from", -2);
                    startActivityForResultLogged(FrameEditorActivity.this, cutIntent, 10);
                }

                @Override
                public void onLoadingFinished() {
                    progressDialog.hide();
                }

                @Override
                public void onLoadingStarted() {
                    progressDialog.show();
                }
            });
            picker.handleResult(data, 9);
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // CutActivity leaves its result in the same temp file that readIntentExtrasAndLoad
            // reads; it is added as a sticker with its state saved.
            try (InputStream in = openFileInput("tmp191119")) {
                addStickerFromBitmap(BitmapFactory.decodeStream(in), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (imagePicker != null) {
                imagePicker.handleResult(data, 1);
            }
        } else if ((requestCode != 1 || resultCode != Activity.RESULT_CANCELED)
                && (requestCode != 216 || resultCode != Activity.RESULT_OK)
                && (requestCode != 2313 || resultCode != Activity.RESULT_OK)) {
            // Reached when none of the cases above matched and the result is not one of the
            // ignored pairs: 1 cancelled, 216 OK or 2313 OK.
            if (requestCode == 8181 && resultCode == Activity.RESULT_OK) {
                if (overlayFragmentRef != null) {
                    overlayFragmentRef.updateBackground(loadBitmapFromIntent(data));
                }
            } else if (requestCode == 8228 && resultCode == Activity.RESULT_OK) {
                if (overlayFragmentRef != null) {
                    overlayFragmentRef.addSticker(loadBitmapFromIntent(data), null);
                }
            }
        }
    }

    /**
     * Outside frame mode, Back first closes an open skew, eraser, hair color, transparency or blur
     * panel, in that order. In sticker mode it resets the placement and closes the innermost
     * sub-panel or sticker editing. Otherwise visible fragments and helpers get the first chance,
     * then an open footer panel closes, and last the discard dialog appears.
     */
    @Override
    public void onBackPressed() {
        // stickerActive is cleared here, so outside frame mode the sticker branch below never
        // runs.
        if (!frameMode) {
            stickerActive = false;
            if (skewActive) {
                if (skewView != null)
                    finishSkewSticker(false);
                return;
            }
            if (eraserStickerActive) {
                eraserStickerActive = false;
                if (eraserView != null)
                    finishEraserSticker(false);
                return;
            }
            if (hairColorActive) {
                hairColorActive = false;
                closeHairColor();
                return;
            }
            if (transparencyActive) {
                transparencyActive = false;
                closeTransparency();
                return;
            }
            if (blurStickerActive) {
                blurStickerActive = false;
                closeStickerBlur();
                return;
            }
        }
        if (stickerActive) {
            editorView.resetMatrix();
            if (eraserStickerActive) {
                eraserStickerActive = false;
                finishEraserSticker(false);
            } else if (skewActive) {
                finishSkewSticker(false);
            } else if (hairColorActive) {
                hairColorActive = false;
                closeHairColor();
            } else if (transparencyActive) {
                transparencyActive = false;
                closeTransparency();
            } else if (blurStickerActive) {
                blurStickerActive = false;
                closeStickerBlur();
            } else {
                closeStickerEdit();
            }
        } else {
            // The helpers are created if missing so the chain below can query them.
            if (stickerHelper == null)
                stickerHelper = new StickerSelectionHelper();
            if (textToolHelper == null)
                textToolHelper = new TextToolHelper();
            // Fragments are asked in a fixed order using isVisible(), and the first that returns true
            // handles Back. The text helper comes between the blur and effect fragments.
            if (cropFragment != null && cropFragment.isVisible()) {
                cropFragment.cancelCrop();
            } else if (pipFragment != null && pipFragment.isVisible()) {
                pipFragment.closePip();
            } else if (glitchFragment != null && glitchFragment.isVisible()) {
                glitchFragment.closeGlitch();
            } else if (blurFragment != null && blurFragment.isVisible()) {
                blurFragment.finishEditing();
            } else if (textToolHelper == null || !textToolHelper.handleBack(hostActivity)) {
                if (effectFragment != null && effectFragment.isVisible()) {
                    effectFragment.closeEditor();
                } else if (borderFragment != null && borderFragment.isVisible()) {
                    borderFragment.closeBorder();
                } else if (brushFragment != null && brushFragment.isVisible()) {
                    brushFragment.closeEditor();
                } else if (overlayFragmentRef != null && overlayFragmentRef.isVisible()) {
                    overlayFragmentRef.handleBack();
                } else if (fullEditFragment != null && fullEditFragment.isVisible()) {
                    // The full edit fragment steps back inside itself while it can, and is hidden
                    // once it cannot.
                    if (!fullEditFragment.canGoBack()) {
                        setFullEditVisible(false);
                    } else if (fullEditFragment != null && fullEditFragment.isVisible()) {
                        fullEditFragment.goBack();
                    }
                } else if (editorFlipper.getDisplayedChild() != 10) {
                    showEditorPanel(10);
                    selectedButtonId = -1;
                } else {
                    // At the empty panel, an open text edit panel, a sticker selection or existing
                    // text stickers take Back before the discard dialog.
                    if (textToolHelper != null && textToolHelper.dismissEditPanel(hostActivity))
                        return;
                    if (stickerHelper != null && stickerHelper.handleBack())
                        return;
                    if (textToolHelper != null && stickerViewContainer != null
                            && TextToolHelper.hasTextStickers(stickerViewContainer)) {
                        if (stickerEditOption.getVisibility() == View.VISIBLE) {
                            stickerEditOption.setVisibility(View.GONE);
                        }
                        return;
                    }
                    confirmDiscard();
                }
            }
        }
    }

    /**
     * The no-title and fullscreen requests come before setContentView, as Android needs. Views are
     * found before the extras are read, the image is loaded before the canvas view, whose
     * constructor reads it, and the containers exist before initFooterAndPip restores state into
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        initDisplayAndHeader();
        findEditViews();
        readIntentExtras();
        initMotionBlurControls();
        readIntentExtrasAndLoad();
        // A failed load has already called finish in checkBitmapLoaded; returning skips the setup
        // that needs the image.
        if (sourceBitmap == null) return;
        initPipViewAndAnimations();
        initImageFilterFragment();
        findStickerContainers();
        initOverlays();
        initFooterAndPip(savedInstanceState);
        applyInitialTool();
    }

    /**
     * Recycles the mask, overlay, source and scratch bitmaps. editedBitmap is left alone; after a
     * crop it is the same object as sourceBitmap.
     */
    @Override
    public void onDestroy() {
        if (maskBitmap != null) maskBitmap.recycle();
        maskBitmap = null;
        if (overlayBitmap != null) overlayBitmap.recycle();
        overlayBitmap = null;
        if (sourceBitmap != null) sourceBitmap.recycle();
        sourceBitmap = null;
        if (tempBitmap != null) tempBitmap.recycle();
        super.onDestroy();
    }

    /**
     * Handles the sticker sub-panel buttons. Only the focal zoom and motion blur done buttons fall
     * through to hide their panel after the switch; every other case returns. Undo, redo and reset
     * skew act on their tool view and need it to be open.
     */
    public void onEditStickerBtnClick(View v) {
        RelativeLayout layoutToHide;
        switch (v.getId()) {
            case R.id.apply_skew:
                finishSkewSticker(true);
                return;
            case R.id.btn_blur_sticker_done:
                closeStickerBlur();
                return;
            case R.id.btn_eraser_redo:
                eraserView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                finishEraserSticker(true);
                return;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                return;
            case R.id.btn_focal_zoom_sticker_done:
                stickerEditOption.setVisibility(View.VISIBLE);
                layoutToHide = focalZoomLayout;
                break;
            case R.id.btn_frame_hair_color:
                openHairColor();
                return;
            case R.id.btn_frame_hair_color_back:
                closeHairColor();
                return;
            case R.id.btn_frame_hair_color_none:
                selectedSticker.setColorBitmap(selectedSticker.baseBitmap);
                return;
            case R.id.btn_motion_blur_sticker_done:
                stickerEditOption.setVisibility(View.VISIBLE);
                layoutToHide = motionBlurLayout;
                break;
            case R.id.btn_sticker_blur:
                openStickerBlur();
                return;
            case R.id.btn_sticker_eraser:
                openEraserSticker();
                return;
            case R.id.btn_sticker_focal_zoom:
                stickerEditOption.setVisibility(View.GONE);
                focalZoomLayout.setVisibility(View.VISIBLE);
                // The bars start from the sticker's stored focal zoom values; changes apply when a
                // drag ends.
                focalZoomHorizontalSeekBar.setProgress(selectedSticker.getFocalZoomHorizontal());
                focalZoomVerticalSeekBar.setProgress(selectedSticker.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur: {
                stickerEditOption.setVisibility(View.GONE);
                motionBlurLayout.setVisibility(View.VISIBLE);
                // Reverses the mapping in onStopTrackingTouch: 90 degrees gives 90 / 3.6 = 25.
                // Progress is set before setMax(100), so it is limited by whatever maximum the bar
                // already had.
                int distance = (int) (selectedSticker.getMotionBlurDistance() * 1.0F);
                motionDistanceSeekBar.setProgress(distance);
                motionDistanceSeekBar.setMax(100);
                int angle = (int) (selectedSticker.getMotionBlurAngle() / 3.6F);
                motionAngleSeekBar.setProgress(angle);
                motionAngleSeekBar.setMax(100);
                return;
            }
            case R.id.btn_sticker_skew:
                openSkewSticker();
                return;
            case R.id.btn_sticker_transparent:
                openTransparency();
                return;
            case R.id.btn_transparent_sticker_done:
                closeTransparency();
                return;
            case R.id.resetSkew:
                skewView.reset();
                return;
            default:
                return;
        }
        layoutToHide.setVisibility(View.GONE);
    }

    /**
     * The containers may not be looked up yet when state is restored, so they are found here
     * before the text helper rebuilds its views into them.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (textToolHelper == null) textToolHelper = new TextToolHelper();
        if (stickerHelper == null) stickerHelper = new StickerSelectionHelper();
        if (stickerViewContainer == null) {
            stickerViewContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            stickerViewContainer.bringToFront();
        }
        if (watermarkViewContainer == null) {
            watermarkViewContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
            watermarkViewContainer.bringToFront();
        }
        if (textToolHelper != null) {
            textToolHelper.restoreFromBundle(hostActivity,
                    savedInstanceState, stickerViewContainer, containerId,
                    null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Text sticker state is written into the bundle before super saves the rest.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (textToolHelper != null) {
            textToolHelper.saveToBundle(outState, stickerViewContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    // Matrix that maps saved sticker positions onto the current image placement.
    Matrix getCombinedMatrix() {
        combinedMatrix.reset();
        // offsetMatrix is reset to identity just before the concat, so the result equals
        // imageMatrix.
        offsetMatrix.reset();
        combinedMatrix.set(imageMatrix);
        combinedMatrix.postConcat(offsetMatrix);
        return combinedMatrix;
    }

    /**
     * Highlights the matching menu button even when its panel is already showing, and animates
     * only on a real change. Panel 10 is the empty panel and clears the highlight. For panels 2 to
     * 6, coming from 10 slides in downward and out upward; any other start uses the opposite pair.
     */
    void showEditorPanel(int panelIndex) {
        if (editorFlipper == null) return;

        int currentChild = editorFlipper.getDisplayedChild();
        switch (panelIndex) {
            case 0:
                selectTool(0);
                if (currentChild == 0) break;
                setFlipperAnimations(slideDownInAnimation, slideUpOutAnimation);
                editorFlipper.setDisplayedChild(0);
                break;
            case 1:
                selectTool(1);
                if (currentChild == 1) break;
                // From panel 0, panel 1 slides in upward and panel 0 out downward; from any other
                // panel the opposite pair is used.
                setFlipperAnimations(currentChild == 0
                                ? slideUpInAnimation
                                : slideDownInAnimation,
                        currentChild == 0
                                ? slideDownOutAnimation : slideUpOutAnimation);
                editorFlipper.setDisplayedChild(1);
                break;
            case 2:
                selectTool(2);
                if (currentChild == 2) break;
                setFlipperAnimations(currentChild == 10
                                ? slideDownInAnimation
                                : slideUpInAnimation,
                        currentChild == 10
                                ? slideUpOutAnimation : slideDownOutAnimation);
                editorFlipper.setDisplayedChild(2);
                break;
            case 3:
                selectTool(3);
                if (currentChild == 3) break;
                setFlipperAnimations(currentChild == 10
                                ? slideDownInAnimation
                                : slideUpInAnimation,
                        currentChild == 10
                                ? slideUpOutAnimation : slideDownOutAnimation);
                editorFlipper.setDisplayedChild(3);
                break;
            case 4:
                selectTool(4);
                if (currentChild == 4) break;
                setFlipperAnimations(currentChild == 10
                                ? slideDownInAnimation
                                : slideUpInAnimation,
                        currentChild == 10
                                ? slideUpOutAnimation : slideDownOutAnimation);
                editorFlipper.setDisplayedChild(4);
                break;
            case 5:
                selectTool(5);
                if (currentChild == 5) break;
                setFlipperAnimations(currentChild == 10
                                ? slideDownInAnimation
                                : slideUpInAnimation,
                        currentChild == 10
                                ? slideUpOutAnimation : slideDownOutAnimation);
                editorFlipper.setDisplayedChild(5);
                break;
            case 6:
                selectTool(6);
                if (currentChild == 6) break;
                setFlipperAnimations(currentChild == 10
                                ? slideDownInAnimation
                                : slideUpInAnimation,
                        currentChild == 10
                                ? slideUpOutAnimation : slideDownOutAnimation);
                editorFlipper.setDisplayedChild(6);
                break;
            case 7:
                selectTool(7);
                if (currentChild == 7) break;
                // Same direction rule as panels 2 to 6, written with an if.
                if (currentChild == 10)
                    setFlipperAnimations(slideDownInAnimation, slideUpOutAnimation);
                else setFlipperAnimations(slideUpInAnimation, slideDownOutAnimation);
                editorFlipper.setDisplayedChild(7);
                break;
            case 8:
                selectTool(8);
                if (currentChild == 8) break;
                // Panels 8 and 9 and panel 0 use one fixed pair whatever panel was showing.
                setFlipperAnimations(slideDownInAnimation, slideUpOutAnimation);
                editorFlipper.setDisplayedChild(8);
                break;
            case 9:
                selectTool(9);
                if (currentChild == 9) break;
                setFlipperAnimations(slideDownInAnimation, slideUpOutAnimation);
                editorFlipper.setDisplayedChild(9);
                break;
            case 10:
                // Returning to the empty panel slides the old panel out downward.
                selectTool(-1);
                if (currentChild != 10) {
                    setFlipperAnimations(slideUpInAnimation, slideDownOutAnimation);
                    editorFlipper.setDisplayedChild(10);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the full edit fragment only when it is hidden and hides it only when it is visible, so
     * repeated calls add no extra transactions; its container is brought to the front in both
     * cases.
     */
    void setFullEditVisible(boolean show) {
        if (show && fullEditFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction()
                    .show(fullEditFragment)
                    .commitAllowingStateLoss();
        }
        if (!show && fullEditFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(fullEditFragment)
                    .commitAllowingStateLoss();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Renders the image with its image stickers into one bitmap off the UI thread while a progress
     * dialog shows. Afterwards the container is cleared, the set-aside text stickers are put back,
     * and the render becomes the new source through setFensaZoBitmap. The forced exit then ends
     * sticker mode, since no StickerView remains.
     */
    public class ComposeBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            return editorView.renderBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.hide();
            stickerViewContainer.removeAllViews();
            if (!stickerTempViews.isEmpty()) {
                restoreTempViews();
            }
            currentSticker = null;
            editorView.setFensaZoBitmap(bitmap);
            stickerEditModeListener.onEditModeExit(null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    /**
     * Exports the scene on a background thread while a spinner replaces the save button, then acts
     * on the action code. startTime is set in onPreExecute and used to keep the spinner visible
     * for a minimum time.
     */
    private class SaveImageTask extends MyAsyncTask<Object, Object, Object> {
        long startTime;
        int saveAction = 0;
        Uri savedUri = null;

        private void restoreSaveButton() {
            if (!isFinishing()) {
                try {
                    findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                    findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public Object doInBackground(Object... params) {
            // params[0] must be an Integer action code; without params the action stays 0 and no
            // follow-up runs.
            if (params != null)
                saveAction = (Integer) params[0];
            savedUri = editorView.exportToUri();
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // If the export took under 1000 ms, the button returns 1000 ms after the task
            // finished; otherwise it returns at once. Calls after the activity started finishing
            // are skipped.
            if (System.currentTimeMillis() - startTime < 1000L) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> restoreSaveButton(), 1000L);
            } else {
                findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            }

            // Quit shows the saved message with the directory name and finishes the activity.
            if (saveAction == actionSaveQuit) {
                super.onPostExecute(result);
                Toast toast = Toast
                        .makeText(
                                context,
                                String.format(
                                        getString(R.string.save_image_message),
                                        getString(R.string.directory)),
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                        toast.getYOffset() / 2);
                toast.show();
                finish();
            } else if (saveAction == actionShare) {
                // Share sends the saved URI to one fixed app package, granting read access on
                // Android N and later. If starting it throws, a toast appears and the save and
                // share screen opens instead.
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/*");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.hashtag_twitter) + " ");
                    sharingIntent.setPackage("com.instagram.android");
                    startActivityLogged(FrameEditorActivity.this, sharingIntent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(
                            context,
                            getString(R.string.no_instagram_app_install),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                    openSaveAndShare(savedUri);
                }
            } else if (saveAction == actionSaveNormal) {
                openSaveAndShare(savedUri);
            }
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.pgb_frame_save).setVisibility(View.VISIBLE);
            findViewById(R.id.button_save_pip_image).setVisibility(View.GONE);
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Draws the photo, or its preview, through imageMatrix, optionally masked by maskBitmap and
     * covered by overlayBitmap, and turns drag, pinch and rotate gestures into changes of
     * imageMatrix that the stickers follow. It also renders the same scene off-screen for
     * composing and exporting.
     */
    public class EditorCanvasView extends View {
        /**
         * Vertical space left for the image: screen height minus padding, ad, header and footer
         * heights, set in computeLayout.
         */
        private float availableHeight;
        private float imageScale;
        private float imageOffsetY;
        private float imageOffsetX;
        float lastTouchX;
        float lastTouchY;
        /**
         * Screen position of the top-left corner of the fitted overlay or image; the frame path of
         * rendering and exporting cuts the output from here.
         */
        float offsetX;
        float offsetY;
        float areaHeight;
        float areaWidth;
        /**
         * Scale that fits the overlay, or the photo without one, into the screen area;
         * computeLayout sets it and the frame export path reuses it.
         */
        float scaleRatio;
        /**
         * Base value passed to FileUtil.getExportSize; the longer side of an exported image is
         * scaled to the size it returns.
         */
        int maxExportSize = 1280;
        RectF imageBounds = new RectF();
        RectF dstRect = new RectF();
        private int activePointerId = -1;
        RectF maskBounds = new RectF();
        Paint foregroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        float[] maskCenter = new float[2];
        RectF clipRect = new RectF();
        /**
         * Set on ACTION_DOWN; a drag that began outside the mask's screen bounds does not move the
         * image.
         */
        boolean touchOutsideImage = true;
        Paint backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        float[] centerValues = new float[2];
        PointF centerPointF = new PointF();
        Path verticalGuidePath = new Path();
        Path horizontalGuidePath = new Path();
        boolean showGuides = false;
        private RectF imageSizeRect = new RectF();
        float rotationAngle = 0.0F;
        /**
         * Degrees within which a rotation counts as close to a right angle and the guide lines
         * show.
         */
        float snapThreshold = 4.0F;
        /**
         * Rotates imageMatrix about the image centre by the change in gesture angle since the last
         * event; rotationAngle holds the previous angle and is reset to 0 when a finger lifts. At
         * an exact right angle, a change under 4 degrees shows the guides and returns without
         * rotating: at 0 degrees, a move from 0 to 3 leaves the image still.
         */
        RotationGestureDetector.RotationListener rotationListener = new RotationGestureDetector.RotationListener() {
            @Override
            public void onRotate(RotationGestureDetector detector) {
                float angle = detector.getAngle();
                float rotation = getRotationDegrees(imageMatrix);
                if (rotation == 0.0F || rotation == 90.0F || rotation == 180.0F || rotation == -180.0F || rotation == -90.0F) {
                    if (Math.abs(rotationAngle - angle) < snapThreshold) {
                        showGuides = true;
                        return;
                    }
                }
                if (Math.abs(rotation - rotationAngle + angle) < snapThreshold) {
                    showGuides = true;
                }
                if (Math.abs(90.0F - (rotation - rotationAngle + angle)) < snapThreshold) {
                    showGuides = true;
                }
                if (Math.abs(180.0F - (rotation - rotationAngle + angle)) < snapThreshold) {
                    showGuides = true;
                }
                if (Math.abs(-180.0F - (rotation - rotationAngle + angle)) < snapThreshold) {
                    showGuides = true;
                }
                if (Math.abs(-90.0F - (rotation - rotationAngle + angle)) < snapThreshold) {
                    showGuides = true;
                } else {
                    showGuides = false;
                }
                PointF center = getCenterOfImage();
                imageMatrix.postRotate(rotationAngle - angle, center.x, center.y);
                rotationAngle = angle;
                invalidate();
            }
        };
        Paint guidePaint = new Paint();
        public int blurLevel = 0;
        private int netRotation = 0;
        private float pinchFocusX = 0.0F;
        private float pinchFocusY = 0.0F;
        private Matrix savedMatrix = new Matrix();
        Path verticalGuide = new Path();
        Path horizontalGuide = new Path();
        float fitWidth;
        private ScaleGestureDetector scaleDetector;
        private GestureDetector gestureDetector;
        float imageWidth;
        float imageHeight;
        private RotationGestureDetector rotationGesture;

        /**
         * Reads screenWidth and sourceBitmap, so both must be set before a view is made. Dashes
         * are 1/40 of the screen width with a stroke of 1/6 of that, for example 27 px and 4.5 px
         * on a 1080 px screen; widths of 0 fall back to 5.
         */
        public EditorCanvasView(Context context) {
            super(context);
            // SRC_IN keeps the photo only where the mask already drew inside the same layer.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fitWidth = screenWidth;
            updateSize();
            computeLayout();
            scaleDetector = new ScaleGestureDetector(context, new PinchScaleListener());
            gestureDetector = new GestureDetector(context, new ScrollGestureListener());
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            rotationGesture = new RotationGestureDetector(rotationListener);
            imageSizeRect.set(0.0F, 0.0F, imageWidth, imageHeight);
            float dashLength = screenWidth / 40.0F;
            if (dashLength <= 0.0F) {
                dashLength = 5.0F;
            }
            float strokeWidth = dashLength / 6.0F;
            if (strokeWidth <= 0.0F) {
                strokeWidth = 5.0F;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0F));
            guidePaint.setStyle(Paint.Style.STROKE);
            initGuides();
        }

        /**
         * Recomputes the mapped image bounds and re-places every sticker; pan and pinch call it
         * after each change.
         */
        private void updateStickerMatrices() {
            imageBounds.set(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            imageMatrix.mapRect(imageBounds);
            dstRect.set(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            applyMatricesToStickers(getCombinedMatrix());
        }

        /**
         * With a frame, the mask is drawn into an off-screen layer and the photo is drawn into it
         * with maskPaint, so it shows only through the mask; then the overlay goes on top with
         * foregroundPaint. Without a frame the photo is drawn with foregroundPaint alone. Guides
         * are the image's centre lines mapped through imageMatrix.
         */
        private void drawEditor(Canvas canvas) {
            if (selectedIndex != -1) {
                clipRect.set(0.0F, 0.0F, screenWidth, screenHeight);
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    // The separate layer keeps SRC_IN from cutting against what was already on the
                    // canvas, such as the view background.
                    int saveLayer = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(maskBitmap, maskMatrix, backgroundPaint);
                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        canvas.drawBitmap(
                                editedBitmap != null && !editedBitmap.isRecycled()
                                        ? (previewMode == 0 || previewMode == 2 ? editedBitmap : sourceBitmap)
                                        : sourceBitmap, imageMatrix, maskPaint);
                    }
                    canvas.restoreToCount(saveLayer);
                }
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(overlayBitmap, bitmapMatrix, foregroundPaint);
                }
            } else {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    canvas.drawBitmap(
                            editedBitmap != null && !editedBitmap.isRecycled()
                                    ? (previewMode == 0 || previewMode == 2 ? editedBitmap : sourceBitmap)
                                    : sourceBitmap, imageMatrix, foregroundPaint);
                }
            }
            if (showGuides) {
                verticalGuide.transform(imageMatrix, verticalGuidePath);
                horizontalGuide.transform(imageMatrix, horizontalGuidePath);
                canvas.drawPath(verticalGuidePath, guidePaint);
                canvas.drawPath(horizontalGuidePath, guidePaint);
            }
        }

        /**
         * Uses the same placement as renderBitmap, without the -6 margin and post-processing, and
         * also draws text stickers. The screen region of the image or frame is moved to the origin
         * and scaled so its longer side equals the export size. A fitted 1080 by 1350 image with
         * export size 1280 gets scaleFactor 1280 / 1350, about 0.948, and a 1024 by 1280 result.
         */
        private Uri exportToUri() {
            int maxSize = FileUtil.getExportSize(context, maxExportSize);
            float left;
            float top;
            float scaleFactor;
            Bitmap result;
            Canvas canvas;
            Matrix matrix;
            if (selectedIndex == -1) {
                float sourceWidth = sourceBitmap.getWidth();
                float sourceHeight = sourceBitmap.getHeight();
                float fitScale;
                if (fitsHorizontally(sourceBitmap)) {
                    fitScale = fitWidth / sourceBitmap.getWidth();
                    left = (int) ((screenWidth - areaWidth) / 2.0F);
                } else {
                    fitScale = availableHeight / sourceBitmap.getHeight();
                    left = screenWidth / 2.0F - sourceBitmap.getWidth() * fitScale / 2.0F;
                }
                top = (screenHeight + adHeight) / 2.0F - sourceBitmap.getHeight() * fitScale / 2.0F;
                int width = (int) (sourceWidth * fitScale);
                int height = (int) (sourceHeight * fitScale);
                scaleFactor = (float) maxSize / Math.max(height, width);
                int scaledWidth = (int) (width * scaleFactor);
                int scaledHeight = (int) (height * scaleFactor);
                // If scaling rounds a side down to 0, the unscaled size is used for that side.
                result = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : width, scaledHeight > 0 ? scaledHeight : height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                matrix = new Matrix();
            } else {
                left = offsetX;
                top = offsetY;
                float sourceWidth = overlayBitmap.getWidth();
                float sourceHeight = overlayBitmap.getHeight();
                float fitScale;
                if (fitsHorizontally(overlayBitmap)) {
                    fitScale = Math.min(areaWidth / sourceWidth, areaHeight / sourceHeight);
                } else {
                    fitScale = scaleRatio;
                }
                int width = (int) (sourceWidth * fitScale);
                int height = (int) (sourceHeight * fitScale);
                scaleFactor = (float) maxSize / Math.max(height, width);
                int scaledWidth = (int) (width * scaleFactor);
                int scaledHeight = (int) (height * scaleFactor);
                result = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : width, scaledHeight > 0 ? scaledHeight : height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                matrix = new Matrix();
            }
            matrix.reset();
            matrix.postTranslate(-left, -top);
            matrix.postScale(scaleFactor, scaleFactor);
            canvas.setMatrix(matrix);
            drawEditor(canvas);
            canvas.save();
            // Each sticker is drawn with its own canvas matrix plus the same shift and scale as
            // the image, so it keeps its on-screen position relative to the photo.
            for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
                Matrix childMatrix = new Matrix();
                View child = stickerViewContainer.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView sticker = (StickerView) child;
                    StickerData data = sticker.getStickerData();
                    childMatrix.set(data.getCanvasMatrix());
                    childMatrix.postTranslate(-left, -top);
                    childMatrix.postScale(scaleFactor, scaleFactor);
                    canvas.setMatrix(childMatrix);
                    Bitmap stickerBitmap = sticker.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, data.xPos, data.yPos, sticker.paint);
                    }
                } else if (child instanceof TextStickerView) {
                    TextData data = ((TextStickerView) child).getTextData();
                    // In snap mode the text's own canvas matrix is skipped, and only the export
                    // shift and scale apply.
                    if (!data.getSnapMode()) {
                        childMatrix.set(data.getCanvasMatrix());
                    }
                    childMatrix.postTranslate(-left, -top);
                    childMatrix.postScale(scaleFactor, scaleFactor);
                    canvas.setMatrix(childMatrix);
                    TextToolHelper.drawText(canvas, data, screenWidth);
                }
            }
            canvas.restore();
            String timestamp = String.valueOf(System.currentTimeMillis());
            String saveFileName;
            // Opaque paints give a JPEG name; any alpha below 255 switches to PNG and sets
            // hasAlpha, since JPEG cannot keep transparency.
            if (editorView.foregroundPaint.getAlpha() >= 255 && editorView.backgroundPaint.getAlpha() >= 255) {
                saveFileName = timestamp + ".jpg";
            } else {
                hasAlpha = true;
                saveFileName = timestamp + ".png";
            }
            Uri savedImageUri = BitmapLoader.saveImage(FrameEditorActivity.this, result, saveFileName,
                    "/" + getString(R.string.directory),
                    hasAlpha);
            // The result is recycled right after saving, so only the returned URI refers to the
            // image.
            result.recycle();
            return savedImageUri;
        }

        /**
         * Lines through the image centre that reach a fifth of the image past each edge: for a
         * 1000 px tall image, the vertical line runs from -200 to 1200.
         */
        private void initGuides() {
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(imageWidth / 2.0F, -imageHeight / 5.0F);
            verticalGuide.lineTo(imageWidth / 2.0F, imageHeight * 6.0F / 5.0F);
            horizontalGuide.moveTo(-imageWidth / 5.0F, imageHeight / 2.0F);
            horizontalGuide.lineTo(imageWidth * 6.0F / 5.0F, imageHeight / 2.0F);
        }

        float getRotationDegrees(Matrix m) {
            float[] values = new float[9];
            m.getValues(values);
            // atan2 of the skew-x and scale-x entries gives an angle in radians; the factor
            // converts it to degrees, and rounding gives whole degrees, so 89.6 reads as 90.
            return Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * 57.29577951308232);
        }

        /**
         * Maps the bitmap centre through imageMatrix. The returned PointF is shared, so the next
         * call overwrites it.
         */
        PointF getCenterOfImage() {
            if (centerPointF == null) {
                centerPointF = new PointF();
            }
            if (centerValues == null) {
                centerValues = new float[2];
            }
            centerValues[0] = imageWidth / 2.0F;
            centerValues[1] = imageHeight / 2.0F;
            imageMatrix.mapPoints(centerValues);
            centerPointF.set(centerValues[0], centerValues[1]);
            return centerPointF;
        }

        float[] getCenterOfMask() {
            // Without a frame the centre of the image is used.
            if (maskBitmap == null) return new float[]{getCenterOfImage().x, getCenterOfImage().y};
            // The mask centre is mapped through maskMatrix into the same screen space as
            // imageMatrix; the result array is shared between calls.
            maskCenter[0] = maskBitmap.getWidth() / 2.0F;
            maskCenter[1] = maskBitmap.getHeight() / 2.0F;
            maskMatrix.mapPoints(maskCenter);
            return maskCenter;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public boolean fitsHorizontally(Bitmap srcBitmap) {
            // True when the bitmap scaled to fitWidth is no taller than availableHeight. With 1080
            // px width and 1600 px available, a 1000 by 1200 image scales by 1.08 to 1296 px and
            // fits by width; a 1000 by 1600 image would need 1728 px and fits by height.
            float scale = fitWidth / srcBitmap.getWidth();
            return availableHeight >= srcBitmap.getHeight() * scale;
        }

        /**
         * Restores the placement saved by saveMatrix and re-places the stickers.
         */
        public void resetMatrix() {
            imageMatrix.set(savedMatrix);
            updateStickerMatrices();
            invalidate();
        }

        /**
         * Bakes m into a new filtered bitmap of the whole source and hands it to onEffectApplied,
         * which removes this view and adds a new EditorCanvasView that editorView then refers to.
         */
        void applyMatrixToBitmap(Matrix m) {
            Bitmap source = sourceBitmap;
            Bitmap transformed = Bitmap.createBitmap(source, 0, 0, source.getWidth(), sourceBitmap.getHeight(), m,
                    true);
            onEffectApplied(transformed);
        }

        /**
         * For fromFrame -6, 850 px are added on each side of the output, and left and top move
         * back by 850 / scaleFactor screen pixels so the content sits in the middle; at
         * scaleFactor 0.948 that is about 897. The result then goes through ResultProcessor. Text
         * stickers are not drawn here; ComposeBitmapTask sets them aside and restores them as
         * views.
         */
        public Bitmap renderBitmap() {
            int maxSize = FileUtil.getExportSize(context, maxExportSize);
            float left;
            float top;
            float scaleFactor;
            Bitmap result;
            Canvas canvas;
            Matrix matrix;
            if (selectedIndex == -1) {
                float sourceWidth = sourceBitmap.getWidth();
                float sourceHeight = sourceBitmap.getHeight();
                float fitScale;
                if (fitsHorizontally(sourceBitmap)) {
                    fitScale = fitWidth / sourceBitmap.getWidth();
                    left = (int) ((screenWidth - areaWidth) / 2.0F);
                } else {
                    fitScale = availableHeight / sourceBitmap.getHeight();
                    left = screenWidth / 2.0F - sourceBitmap.getWidth() * fitScale / 2.0F;
                }
                top = (screenHeight + adHeight) / 2.0F - sourceBitmap.getHeight() * fitScale / 2.0F;
                int width = (int) (sourceWidth * fitScale);
                int height = (int) (sourceHeight * fitScale);
                scaleFactor = (float) maxSize / Math.max(height, width);
                int scaledWidth = (int) (width * scaleFactor);
                int scaledHeight = (int) (height * scaleFactor);
                if (scaledWidth > 0) {
                    width = scaledWidth;
                }
                if (scaledHeight > 0) {
                    height = scaledHeight;
                }
                if (fromFrame == -6) {
                    // leave an 850px margin on every side of the result
                    width += 1700;
                    height += 1700;
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // The margin is given in output pixels, so dividing by scaleFactor converts it
                    // back to screen pixels before the shift and scale are applied.
                    float padding = 850 / scaleFactor;
                    left = -(padding - left);
                    top = -(padding - top);
                } else {
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(result);
                matrix = new Matrix();
            } else {
                left = offsetX;
                top = offsetY;
                float sourceWidth = overlayBitmap.getWidth();
                float sourceHeight = overlayBitmap.getHeight();
                float fitScale;
                if (fitsHorizontally(overlayBitmap)) {
                    fitScale = Math.min(areaWidth / sourceWidth, areaHeight / sourceHeight);
                } else {
                    fitScale = scaleRatio;
                }
                int width = (int) (sourceWidth * fitScale);
                int height = (int) (sourceHeight * fitScale);
                scaleFactor = (float) maxSize / Math.max(height, width);
                int scaledWidth = (int) (width * scaleFactor);
                int scaledHeight = (int) (height * scaleFactor);
                if (scaledWidth > 0) {
                    width = scaledWidth;
                }
                if (scaledHeight > 0) {
                    height = scaledHeight;
                }
                if (fromFrame == -6) {
                    width += 1700;
                    height += 1700;
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    float padding = 850 / scaleFactor;
                    left = -(padding - left);
                    top = -(padding - top);
                } else {
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(result);
                matrix = new Matrix();
            }
            matrix.reset();
            matrix.postTranslate(-left, -top);
            matrix.postScale(scaleFactor, scaleFactor);
            canvas.setMatrix(matrix);
            drawEditor(canvas);
            canvas.save();
            for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
                Matrix childMatrix = new Matrix();
                View child = stickerViewContainer.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView sticker = (StickerView) child;
                    StickerData data = sticker.getStickerData();
                    childMatrix.set(data.getCanvasMatrix());
                    childMatrix.postTranslate(-left, -top);
                    childMatrix.postScale(scaleFactor, scaleFactor);
                    canvas.setMatrix(childMatrix);
                    Bitmap stickerBitmap = sticker.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, data.xPos, data.yPos, sticker.paint);
                    }
                }
            }
            canvas.restore();
            if (fromFrame == -6) {
                return ResultProcessor.process(result);
            }
            return result;
        }

        /**
         * Clamps right and bottom to the image size and crops only when the width and height are
         * positive. The cropped bitmap becomes both sourceBitmap and editedBitmap, filters are
         * replayed, the old bitmap is recycled and setScaleMatrix(0) re-fits the view.
         */
        public void cropBitmap(int left, int top, int right, int bottom) {
            Bitmap oldBitmap = sourceBitmap;
            if (right > imageWidth) {
                right = (int) imageWidth;
            }
            if (bottom > imageHeight) {
                bottom = (int) imageHeight;
            }
            int width = right - left;
            if (width > 0) {
                int height = bottom - top;
                if (height > 0) {
                    sourceBitmap = Bitmap.createBitmap(oldBitmap, left, top, width, height);
                    editedBitmap = sourceBitmap;
                    if (filterEffectFragment != null) {
                        filterEffectFragment.setSourceBitmap(sourceBitmap);
                        if (editParameter.selectedTextureIndex != 0
                                || editParameter.selectedOverlayIndex != 0) {
                            filterEffectFragment.setParameter(editParameter);
                        }
                        filterEffectFragment.applyBeauty(fullEditIndex, editParameter);
                        if (overlayResId > 0) {
                            filterEffectFragment.setSecondaryOverlayIndex(filterEffectFragment.isSecondaryOverlay(), overlayResId);
                            filterEffectFragment.startRender();
                        }
                    }
                    editorView.foregroundPaint.setAlpha(foregroundAlpha);
                    // createBitmap can return the same object when the crop covers the whole
                    // image, so the old bitmap is recycled only when a new one was made.
                    if (oldBitmap != sourceBitmap) {
                        oldBitmap.recycle();
                    }
                    imageHeight = sourceBitmap.getHeight();
                    imageWidth = sourceBitmap.getWidth();
                    imageSizeRect.set(0.0F, 0.0F, imageWidth, imageHeight);
                    updateSize();
                    initGuides();
                    setScaleMatrix(0);
                }
            }
        }

        /**
         * Fits the overlay when there is one, else the photo, into the space between header and
         * footer: by width when it fits, otherwise by height, and centred vertically with the ad
         * height included. Without a frame, imageMatrix is that fit for the photo. With a frame,
         * the photo is scaled to cover the mask, then by scaleRatio, and shifted so its centre
         * meets the mask centre.
         */
        public void computeLayout() {
            if (sourceBitmap != null) {
                updateSize();
                netRotation = 0;
                fitWidth = screenWidth;
                float frameWidth;
                Bitmap frameSource;
                if (maskBitmap == null) {
                    frameWidth = sourceBitmap.getWidth();
                    frameSource = sourceBitmap;
                } else {
                    frameWidth = maskBitmap.getWidth();
                    frameSource = maskBitmap;
                }
                float frameHeight = frameSource.getHeight();
                float bitmapWidth = sourceBitmap.getWidth();
                float bitmapHeight = sourceBitmap.getHeight();
                // The larger ratio makes the photo cover the mask. A 1000 by 1000 mask over a 2000
                // by 1000 photo gives max(0.5, 1) = 1, so 500 px hang over each side and
                // centerShiftX is -(2000 - 1000) / 2 = -500.
                float maskScale = Math.max(frameWidth / bitmapWidth, frameHeight / bitmapHeight);
                // footerHeight holds footerScroll's measured height from the global layout
                // listener. Before that listener fires it is 0, and the header_height dimension is
                // used instead.
                float footerSize = footerHeight == 0
                        ? getResources().getDimension(R.dimen.header_height)
                        : footerHeight;
                // The footer height is subtracted with the padding, ad and header, so the image
                // never sits under the panels.
                availableHeight = screenHeight - getResources()
                        .getDimension(R.dimen.frame_editor_padding_bitmap)
                        - adHeight
                        - getResources().getDimension(R.dimen.header_height)
                        - footerSize;
                boolean fitHorizontally;
                int width;
                Bitmap sizeSource;
                if (overlayBitmap == null) {
                    fitHorizontally = fitsHorizontally(sourceBitmap);
                    width = sourceBitmap.getWidth();
                    sizeSource = sourceBitmap;
                } else {
                    fitHorizontally = fitsHorizontally(overlayBitmap);
                    width = overlayBitmap.getWidth();
                    sizeSource = overlayBitmap;
                }
                int height = sizeSource.getHeight();
                if (fitHorizontally) {
                    // areaWidth equals screenWidth after updateSize, so offsetX is 0 in this
                    // branch.
                    scaleRatio = fitWidth / width;
                    offsetX = (int) ((screenWidth - areaWidth) / 2.0F);
                } else {
                    scaleRatio = availableHeight / height;
                    offsetX = screenWidth / 2.0F - width * scaleRatio / 2.0F;
                }
                // Centres the fitted height on (screenHeight + adHeight) / 2.
                offsetY = (screenHeight + adHeight) / 2.0F - height * scaleRatio / 2.0F;
                // Without a frame the photo gets its own fit here; with a frame it gets maskScale
                // now, and scaleRatio and the centring shift are appended below.
                if (selectedIndex == -1) {
                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }
                    imageMatrix.reset();
                    if (fitsHorizontally(sourceBitmap)) {
                        imageScale = fitWidth / sourceBitmap.getWidth();
                        imageOffsetX = (int) ((screenWidth - areaWidth) / 2.0F);
                    } else {
                        imageScale = availableHeight / sourceBitmap.getHeight();
                        imageOffsetX = screenWidth / 2.0F - sourceBitmap.getWidth() * imageScale / 2.0F;
                    }
                    imageOffsetY = (screenHeight + adHeight) / 2.0F - sourceBitmap.getHeight() * imageScale / 2.0F;
                    imageMatrix.postScale(imageScale, imageScale);
                    imageMatrix.postTranslate(imageOffsetX, imageOffsetY);
                } else {
                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }
                    imageScale = scaleRatio;
                    imageMatrix.reset();
                    imageMatrix.postScale(maskScale, maskScale);
                }
                float centerShiftX = -(bitmapWidth * maskScale - frameWidth) / 2.0F;
                float centerShiftY = -(maskScale * bitmapHeight - frameHeight) / 2.0F;
                bitmapMatrix = new Matrix();
                bitmapMatrix.reset();
                bitmapMatrix.postScale(scaleRatio, scaleRatio);
                bitmapMatrix.postTranslate(offsetX, offsetY);
                maskMatrix = new Matrix();
                maskMatrix.reset();
                maskMatrix.postScale(scaleRatio, scaleRatio);
                if (selectedIndex != -1) {
                    imageMatrix.postScale(scaleRatio, scaleRatio);
                }
                maskMatrix.postTranslate(offsetX, offsetY);
                if (selectedIndex != -1) {
                    // The mask's screen bounds are stored for onTouchEvent, which starts a drag
                    // only inside them.
                    imageMatrix.postTranslate(offsetX + centerShiftX, offsetY + centerShiftY);
                    maskBounds.set(0.0F, 0.0F, maskBitmap.getWidth(), maskBitmap.getHeight());
                    maskMatrix.mapRect(maskBounds);
                }
                applyMatricesToStickers(getCombinedMatrix());
            }
        }

        /**
         * Cover fit: the larger ratio makes the source fill the whole area, then it is centred. A
         * 500 by 1000 source in a 1000 by 1500 area scales by max(2, 1.5) = 2 to 1000 by 2000 and
         * is shifted up by 250.
         */
        void computeFitMatrix(Matrix matrix, float width, float height) {
            matrix.reset();
            float zoomRatio = Math.max(areaWidth / width, areaHeight / height);
            float dx = offsetX + (areaWidth - width * zoomRatio) / 2.0F;
            float dy = offsetY + (areaHeight - height * zoomRatio) / 2.0F;
            matrix.postScale(zoomRatio, zoomRatio);
            matrix.postTranslate(dx, dy);
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawEditor(canvas);
        }

        /**
         * Both detectors see every event first. In sticker mode within frame mode, the only extra
         * work is recording the two-finger midpoint that the pinch listener scales about, and the
         * event is consumed before rotation or dragging.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            scaleDetector.onTouchEvent(e);
            gestureDetector.onTouchEvent(e);
            if (stickerActive && frameMode) {
                if (e.getPointerCount() == 2) {
                    pinchFocusX = (e.getX(0) + e.getX(1)) / 2.0F;
                    pinchFocusY = (e.getY(0) + e.getY(1)) / 2.0F;
                }
                return true;
            }
            rotationGesture.onTouchEvent(e);
            final int action = e.getAction();
            final int masked = action & MotionEvent.ACTION_MASK;
            // The drag handling below runs only when a frame is selected. Without a frame, pan and
            // zoom come from the scroll and scale detectors above, and only lifted fingers go on
            // to clear the rotation guides.
            if (selectedIndex == -1 && masked != MotionEvent.ACTION_UP && masked != MotionEvent.ACTION_CANCEL
                    && masked != MotionEvent.ACTION_POINTER_UP)
                return true;
            switch (masked) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = e.getX();
                    final float y = e.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = e.getPointerId(0);
                    // A drag only counts when the first finger lands inside the mask's screen
                    // bounds.
                    if (x >= maskBounds.left && x <= maskBounds.right && y >= maskBounds.top && y <= maskBounds.bottom) {
                        touchOutsideImage = false;
                    } else {
                        touchOutsideImage = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (touchOutsideImage) {
                        // Returning false for a move that began outside the mask leaves
                        // imageMatrix unchanged.
                        return false;
                    }
                    final int pointerIndex = e.findPointerIndex(activePointerId);
                    final float x = e.getX(pointerIndex);
                    final float y = e.getY(pointerIndex);
                    // Moves the image by the finger's change since the last event, then stores the
                    // new position for the next one.
                    imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                    updateStickerMatrices();
                    lastTouchX = x;
                    lastTouchY = y;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    showGuides = false;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    rotationAngle = 0.0F;
                    showGuides = false;
                    // When the tracked finger lifts, tracking switches to the other of the first
                    // two pointers and restarts from its position, so the next move does not jump.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (e.getPointerId(pointerIndex) == activePointerId) {
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = e.getX(newPointerIndex);
                        lastTouchY = e.getY(newPointerIndex);
                        activePointerId = e.getPointerId(newPointerIndex);
                    }
                    break;
                }
                default:
                    break;
            }
            // Every event that reaches the switch re-places the stickers and redraws.
            applyMatricesToStickers(getCombinedMatrix());
            postInvalidate();
            return true;
        }

        public void saveMatrix() {
            savedMatrix.set(imageMatrix);
        }

        /**
         * The area is the full screen width and the screen height minus the panel height; the
         * guides are rebuilt for the current image size.
         */
        void updateSize() {
            areaWidth = screenWidth;
            areaHeight = screenHeight - panelHeight;
            initGuides();
        }

        /**
         * Stores a Parameter built from the given one in the activity's editParameter, which later
         * source changes replay.
         */
        void setEditParameter(Parameter parameter) {
            editParameter = new Parameter(parameter);
        }

        /**
         * Negative levels count as 0, and a level equal to the current one does nothing; otherwise
         * editedBitmap becomes a blurred version of the whole source at that radius.
         */
        public void setBlurBitmap(int level) {
            if (level < 0) {
                level = 0;
            }
            if (blurLevel != level) {
                BlurParams params = new BlurParams();
                params.width = sourceBitmap.getWidth();
                params.height = sourceBitmap.getHeight();
                params.radius = level;
                editedBitmap = BlurProcessor.blur(context, sourceBitmap, params);
                blurLevel = level;
                postInvalidate();
            }
        }

        /**
         * Entry point for tool results: the bitmap becomes the source, the filtered preview is
         * dropped, the filter fragment gets the new source and setScaleMatrix(0) re-fits the
         * layout.
         */
        public void setFensaZoBitmap(Bitmap bmp) {
            editedBitmap = null;
            sourceBitmap = bmp;
            filterEffectFragment.setSourceBitmap(sourceBitmap);
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Like setFensaZoBitmap, but the preview is kept and the filter fragment is asked to
         * render again.
         */
        public void setBrushesBitmap(Bitmap bmp) {
            sourceBitmap = bmp;
            filterEffectFragment.setSourceBitmap(sourceBitmap);
            filterEffectFragment.startRender();
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Mode 0 re-fits: currentSticker is turned back by the net rotation and computeLayout
         * runs. Mode 1 cover-fits imageMatrix to the mask. Modes 2 and 3 rotate the source about
         * its centre and turn currentSticker the other way, while 4 and 5 mirror it and flip
         * currentSticker. Rotations and flips rebuild the bitmap and the view through
         * applyMatrixToBitmap.
         */
        public void setScaleMatrix(int mode) {
            getCenterOfImage();
            Matrix matrix = new Matrix();
            if (mode == 0) {
                if (currentSticker != null) {
                    currentSticker.rotate(-netRotation);
                }
                computeLayout();
            } else if (mode == 1) {
                // Mode 1 needs a mask, since it reads maskBitmap's size.
                computeFitMatrix(imageMatrix, maskBitmap.getWidth(), maskBitmap.getHeight());
            } else if (mode == 3) {
                // netRotation tracks the net rotation in degrees. Mode 0 uses it to turn
                // currentSticker back, and computeLayout resets it to 0.
                netRotation -= 90;
                matrix.postRotate(-90.0F, sourceBitmap.getWidth() / 2.0F,
                        sourceBitmap.getHeight() / 2.0F);
                applyMatrixToBitmap(matrix);
                if (currentSticker != null) {
                    currentSticker.rotate(90.0F);
                }
            } else if (mode == 2) {
                netRotation += 90;
                matrix.postRotate(90.0F, sourceBitmap.getWidth() / 2.0F,
                        sourceBitmap.getHeight() / 2.0F);
                applyMatrixToBitmap(matrix);
                if (currentSticker != null) {
                    currentSticker.rotate(-90.0F);
                }
            } else if (mode == 4) {
                // Scaling by -1 on one axis about the centre mirrors the image in place without
                // moving it.
                matrix.postScale(-1.0F, 1.0F, sourceBitmap.getWidth() / 2.0F,
                        sourceBitmap.getHeight() / 2.0F);
                applyMatrixToBitmap(matrix);
                if (currentSticker != null) {
                    currentSticker.flip();
                }
            } else if (mode == 5) {
                matrix.postScale(1.0F, -1.0F, sourceBitmap.getWidth() / 2.0F,
                        sourceBitmap.getHeight() / 2.0F);
                applyMatrixToBitmap(matrix);
                if (currentSticker != null) {
                    currentSticker.flip();
                }
            }
            // Each mode ends by re-placing the stickers and redrawing.
            applyMatricesToStickers(getCombinedMatrix());
            postInvalidate();
        }

        /**
         * Drags pan the image through onScroll; onTouchEvent feeds every event to this detector
         * before its own checks.
         */
        private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the finger's movement reversed, so translating by their
                // negatives makes the image follow the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                updateStickerMatrices();
                invalidate();
                return true;
            }
        }

        private class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last scale event, so applying it on each
                // event accumulates the whole pinch.
                float scale = detector.getScaleFactor();
                if (stickerActive && frameMode) {
                    // In sticker mode the image scales about the last two-finger midpoint with no
                    // limits.
                    imageMatrix.postScale(scale, scale, pinchFocusX, pinchFocusY);
                } else {
                    if (detector.isInProgress()) {
                        float[] center = getCenterOfMask();
                        // Outside sticker mode, each scale step is clamped to 0.1 to 5 and centred
                        // on the mask, or on the image when no frame is chosen.
                        float realScale = Math.max(0.1f, Math.min(scale, 5.0f));
                        imageMatrix.postScale(realScale, realScale, center[0], center[1]);
                    } else {
                        float[] center = getCenterOfMask();
                        float realScale = Math.max(0.1f, Math.min(scale, 5.0f));
                        imageMatrix.postScale(realScale, realScale, center[0], center[1]);
                    }
                }
                updateStickerMatrices();
                invalidate();
                return true;
            }
        }
    }

    /**
     * Gives every DecorateView added to the sticker container a touch-up handler; removals need no
     * cleanup.
     */
    class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof DecorateView) {
                ((DecorateView) child)
                        .setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                            @Override
                            public void onTouchUp(BaseData data) {
                                // After each touch the sticker stores the current combined matrix,
                                // which applyMatricesToStickers first resets it to when the image
                                // moves.
                                data.setImageSaveMatrix(getCombinedMatrix());
                            }
                        });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
