/*
 * Hosts a brush-based image editing screen and picks the kind of EraserProcessor from the "mode"
 * argument: blur, color splash, sticker erasing, or the default overlay path. onCreateView runs
 * initViews, setupListeners and then scaleBitmaps. So setOriginalBitmap and the other setters must
 * be called before the view is created, because scaleBitmaps resizes the bitmap and only then
 * builds the processor. Brush size and hardness live in the "setting" shared preferences. They are
 * read when the processor and the brush panel are created, and written whenever a slider moves.
 * Save passes a result bitmap to the EditorCallback; for stickers, the erased mask is first mapped
 * back into sticker space.
 */
package app.fensazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import beauty.picshop.crown.heart.emoji.camera.R;

import com.google.android.material.tabs.TabLayout;

import utils.FileUtil;
import crown.heart.emoji.camera.process.invoke.EraserProcessor;
import crown.heart.emoji.camera.tools.trailing.high.FrameEditorActivity;
import crown.heart.emoji.camera.update.viewholder.configs.StickerView;
import blurlevel.BlurLevelPanel;
import undo.UndoState;
import matrix.ImageMatrixUtil;
import brush.BrushControlPanel;

public class FensaZoFragment extends Fragment {

    private View rootView;
    /**
     * Cached in onAttach or onCreate and used only to send the toggle broadcast.
     */
    private FragmentActivity activity;
    private Context context;

    private TextView headerText;
    /**
     * Panels are swapped into this frame by showFragment, and its height is also subtracted in the
     * layout math.
     */
    FrameLayout contentFrame;
    private LinearLayout toggleButton;

    TabLayout tabLayout;
    private BrushControlPanel brushControl;
    private BlurLevelPanel blurLevelPanel;

    private RelativeLayout previewContainer;
    private ImageView previewView;

    private ImageButton backButton;
    private ImageButton saveButton;

    private EditorCallback callback;

    /**
     * Replaced in scaleBitmaps by a copy as wide as the display, and the processor is built from
     * that copy.
     */
    private Bitmap originalBitmap;
    /**
     * Compared with "blur", "colorSplash" and "eraser_sticker"; any other value takes the overlay
     * path in createProcessor.
     */
    String mode;

    private Bitmap overlayBitmap;
    /**
     * Built only in eraser_sticker mode; its inverse maps the erased mask back to sticker
     * coordinates on save.
     */
    private Matrix matrix;
    float offsetX, offsetY;
    StickerView stickerConfig;

    private EraserProcessor processor;

    private BrushControlPanel.BrushControlListener brushControlListener;
    /**
     * Each skip flag swallows exactly one following size or hardness change from the brush panel
     * and then clears itself; both are set when a tab other than position 0 is selected.
     */
    boolean skipStrokeEvent = false;
    boolean skipBlurEvent = false;
    BlurLevelPanel.BlurLevelListener blurLevelListener;

    /**
     * onDismiss receives false from the back button and true from finishEditing.
     */
    public interface EditorCallback {
        void onSaveBitmap(Bitmap bitmap);

        void onDismiss(boolean isPreview);
    }

    /**
     * Width becomes the display width and height keeps the aspect ratio: a 1000x500 bitmap on a
     * 1080 px display gives ratio 2.0 and height 540, truncated by the int cast. The overlay uses
     * its own ratio, so the two heights can differ. The processor is created last so it receives
     * the scaled bitmap.
     */
    private void scaleBitmaps() {
        double ratio = (double) originalBitmap.getWidth() / originalBitmap.getHeight();
        int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int scaledHeight = (int) (displayWidth / ratio);
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, displayWidth, scaledHeight, false);
        //scale overlay bitmap if set
        if (overlayBitmap != null) {
            ratio = (double) overlayBitmap.getWidth() / overlayBitmap.getHeight();
            displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            scaledHeight = (int) (displayWidth / ratio);
            overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, displayWidth, scaledHeight, false);
        }
        createProcessor();
    }

    /**
     * 0 selects "size" and any other value selects "hardness"; both default to 50 when nothing is
     * stored.
     */
    private int getSettingValue(int i) {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt(i == 0 ? "size" : "hardness", 50);
    }

    private void setupListeners() {

        /*SAVE button listener*/
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = null;

                // The mask is drawn through the inverted matrix into a sticker-sized bitmap. The
                // sticker is then drawn over a copy of it with SRC_IN, so sticker pixels stay only
                // where the mask has alpha.
                if (mode.equals("eraser_sticker")) {
                    Bitmap sticker_mask = processor.getMaskBitmap();
                    Bitmap sticker = stickerConfig.getSavedStickerBitmap();

                    Matrix invert = new Matrix();
                    matrix.invert(invert);

                    Bitmap output = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), sticker.getConfig());
                    Canvas canvas = new Canvas(output);

                    canvas.setMatrix(invert);
                    canvas.drawBitmap(sticker_mask, 0, 0, null);

                    bitmap = Bitmap.createBitmap(output.getWidth(), output.getHeight(), output.getConfig());
                    Canvas canvas1 = new Canvas(bitmap);
                    canvas1.drawBitmap(output, 0, 0, null);

                    Paint paint = new Paint();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAntiAlias(true);

                    canvas1.drawBitmap(stickerConfig.getSavedStickerBitmap(), 0, 0, paint);
                    output.recycle();
                } else {
                    // Every other mode passes the processor's original bitmap to the callback as
                    // it is.
                    bitmap = processor.getOriginalBitmap();
                }

                callback.onSaveBitmap(bitmap);
            }
        });

        /*BACK button listener*/
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onDismiss(false);
                }
            }
        });

        //mode toggle listener
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent broadcast = new Intent("toggle-broadcastintent");
                broadcast.setAction("toggle-broadcastintent");
                // Flips the processor between modes 1 and 2; isToggle is true when the new mode is
                // 2.
                if (processor.getMode() == 1) {
                    processor.setMode(2);
                    broadcast.putExtra("isToggle", true);
                } else {
                    processor.setMode(1);
                    broadcast.putExtra("isToggle", false);
                }
                // The broadcast is skipped when no activity was cached.
                if(activity != null)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
            }
        });
    }
    /**
     * Blur and color splash differ only in the processor's boolean flag; color splash also hides
     * the options and swaps the save icon. All branches then share the same setup: the undo
     * listener, the stored size and hardness, the undo click, and adding the processor to the
     * preview container as a view. brushControl must already exist, which holds because initViews
     * runs setupTabs before scaleBitmaps.
     */
    private void createProcessor() {
        if(mode.equals("blur")) processor = new EraserProcessor(getContext(), originalBitmap, true);
        else if(mode.equals("colorSplash")) {
            headerText.setText("Color Splash");
            processor = new EraserProcessor(getContext(), originalBitmap, false);
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            saveButton.setImageResource(R.drawable.ic_done);
            saveButton.setColorFilter(Color.TRANSPARENT);
        } else if(mode.equals("eraser_sticker")) {
            // Renders the sticker into a bitmap the size of the original, using the sticker's
            // canvas matrix shifted by the offsets and scaled by the activity's image-matrix
            // scale.
            Bitmap stickerBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas canvas = new Canvas(stickerBitmap);
            matrix = new Matrix();

            matrix.set(stickerConfig.getStickerData().getCanvasMatrix());
            matrix.postTranslate(-offsetX, -offsetY);

            // The cast requires the hosting activity to be a FrameEditorActivity in this mode.
            float scaledX = ImageMatrixUtil.getScale(((FrameEditorActivity) getActivity()).imageMatrix);
            // Finds where point (0,0) lands after the translate. Scaling around that point keeps
            // it fixed: if (0,0) maps to (40,60) with scale 0.5, the sticker shrinks toward
            // (40,60).
            float[] values = new float[]{0.0f, 0.0f};
            matrix.mapPoints(values);
            matrix.postScale(scaledX, scaledX, values[0], values[1]);

            canvas.setMatrix(matrix);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawBitmap(stickerConfig.getSavedStickerBitmap(), stickerConfig.savedStickerData.xPos, stickerConfig.savedStickerData.yPos, paint);

            processor = new EraserProcessor(getContext(), originalBitmap, stickerBitmap);
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            processor = new EraserProcessor(getContext(), originalBitmap, overlayBitmap);
        }

        processor.setOnUndoStateListener(brushControl);
        processor.setStrokeWidth(getSettingValue(0));
        processor.setHardness(getSettingValue(1));
        brushControl.setOnUndoClick(processor.getOnUndoClick());
        attachView(processor);
    }

    /**
     * Must run before setupTabs, which hands these listeners to the panels; otherwise the panels
     * would receive null.
     */
    private void createCallbacks() {
        brushControlListener = new BrushControlPanel.BrushControlListener() {
            @Override
            public void onSizeTouchEnd() {
                // Ending a touch on either slider removes the preview bitmap.
                detachView(previewView);
            }

            @Override
            public void onHardnessTouchEnd() {
                detachView(previewView);
            }

            @Override
            public void onRestoreMode() {
                processor.setRestore(true);
            }

            @Override
            public void onZoomStateChanged(boolean isStateZoom) {
                processor.setStateZoom(isStateZoom);
            }

            @Override
            public void onHardnessChanged(int value) {
                // A non-skipped hardness change updates the processor, persists the value and
                // shows the blur-circle preview.
                if (skipBlurEvent) skipBlurEvent = false;
                else {
                    processor.setHardness(value);
                    saveSetting(1, value);
                    refreshPreview(1, value);
                }
            }

            @Override
            public void onEraseMode() {
                processor.setRestore(false);
            }

            @Override
            public void onUndoStateChanged(UndoState undoState) {
            }

            @Override
            public void onSizeChanged(int value) {
                if (skipStrokeEvent) skipStrokeEvent = false;
                else {
                    processor.setStrokeWidth(value);
                    saveSetting(0, value);
                    refreshPreview(0, value);
                }
            }
        };

        // Forwards the blur panel's progress, whose maximum is set to 100 in setupTabs.
        blurLevelListener = new BlurLevelPanel.BlurLevelListener() {
            @Override
            public void onBlurLevelChanged(int progress) {
                processor.setBlurBitmap(progress);
            }
        };
    }

    private void initViews() {
        headerText = rootView.findViewById(R.id.textView_header);
        contentFrame = rootView.findViewById(R.id.content);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);

        previewContainer = rootView.findViewById(R.id.linear);
        previewView = rootView.findViewById(R.id.copedImage);

        tabLayout = rootView.findViewById(R.id.tablayout_cut);
        toggleButton = rootView.findViewById(R.id.btn_toggle);

        FileUtil.styleTabLayout(tabLayout, context);

        createCallbacks();
        setupTabs(tabLayout);

        // Runs once after the first layout, when view heights are known, then unregisters itself.
        // Free height is the display height minus the content, tab and header heights. With 1000
        // px free and a 1080x1500 bitmap, scale is 0.667 and translateX is (1080 − 720) / 2 = 180.
        // A bitmap that fits is centred vertically instead.
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                int height = getActivity().getWindowManager().getDefaultDisplay().getHeight() - contentFrame.getHeight() - tabLayout.getHeight() - headerText.getHeight();
                int bitHeight = originalBitmap.getHeight();

                if (bitHeight > height) {
                    float scale = (float) height / bitHeight;
                    processor.setScale(scale);
                    processor.setTranslateX((width - originalBitmap.getWidth() * scale) / 2);
                } else {
                    processor.setTranslateY(computeVerticalOffset());
                }
            }
        });
        // In every mode except blur, the tab at index 1 is dropped.
        if (!mode.equals("blur")) tabLayout.removeTabAt(1);
    }

    /**
     * Only the mode travels in the arguments. Bitmaps, the callback, the offsets and the sticker
     * config must be set again through the setters on each new instance.
     */
    public static FensaZoFragment newInstance(String mode) {

        FensaZoFragment frag = new FensaZoFragment();

        Bundle arg = new Bundle();
        arg.putString("mode", mode);

        frag.setArguments(arg);
        return frag;
    }

    private void detachView(View view) {
        previewContainer.removeView(view);
    }

    /**
     * Uses the same keys as getSettingValue; apply writes asynchronously.
     */
    private void saveSetting(int setting, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        editor.putInt(setting == 0 ? "size" : "hardness", value);
        editor.apply();
    }

    /**
     * The brush panel starts with the stored size and hardness. Selecting position 0 returns the
     * processor to erase mode. Any other position shows the blur panel and arms both skip flags,
     * and either choice clears the preview. Both panels replace the content frame under the same
     * tag, so only one is shown at a time.
     */
    private void setupTabs(TabLayout tab_pip) {
        brushControl = BrushControlPanel.newInstance(getSettingValue(0), getSettingValue(1));
        brushControl.setListener(brushControlListener);

        blurLevelPanel = new BlurLevelPanel();
        blurLevelPanel.setMax(100);
        blurLevelPanel.setListener(blurLevelListener);

        tab_pip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    processor.setRestore(false);
                    showFragment(brushControl);
                } else {
                    showFragment(blurLevelPanel);
                    skipStrokeEvent = true;
                    skipBlurEvent = true;
                }
                clearPreview();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        showFragment(brushControl);
    }

    /**
     * State 0 draws the size circle and any other state draws the blur circle. The view is
     * detached before it is attached because a view that already has a parent cannot be added
     * again.
     */
    private void refreshPreview(int state, int value) {
        detachView(previewView);
        Bitmap bitmap = state == 0 ? createSizeIndicator(value) : createBlurCircle(value);
        previewView.setImageBitmap(bitmap);
        attachView(previewView);
    }

    private void attachView(View view) {
        previewContainer.addView(view);
    }

    /**
     * Removes previewView if it is currently a child of the container.
     */
    private void clearPreview() {
        for (int i = 0; i < previewContainer.getChildCount(); i++) {
            View v = previewContainer.getChildAt(i);
            if (v == previewView) detachView(previewView);
        }
    }

    /**
     * Centres the image vertically in the remaining space: 1920 − 150 tab − 300 content − 120
     * header − 1080 image gives 270, so the offset is 135. The division is done in int arithmetic
     * before the conversion to float.
     */
    private float computeVerticalOffset() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int imgHeight = originalBitmap.getHeight();
        View headerView = rootView.findViewById(R.id.pip_header_cut);
        int headerHeight = headerView.getHeight();

        return (displayMetrics.heightPixels - tabLayout.getHeight() - contentFrame.getHeight() - headerHeight - imgHeight) / 2;
    }

    /**
     * Sizes below 5 become 5. The bitmap is size + 10 square, with a filled circle of diameter
     * size at its centre; size 40 gives a 50x50 bitmap with radius 20. The clamped value is
     * written back to preferences.
     */
    public Bitmap createSizeIndicator(int size) {
        size = size < 5 ? 5 : size;
        Bitmap output = Bitmap.createBitmap(size + 10, size + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(output.getWidth() / 2F, output.getHeight() / 2F, size / 2F, paint);
        saveSetting(0, size);
        return output;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (activity == null) activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) mode = getArguments().getString("mode", "null");
        if (activity == null) activity = getActivity();
    }

    /**
     * Uses the activity's fragment manager rather than a child manager; commit is applied
     * asynchronously.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content, fragment, "fragmentBlur");
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blur_eraser, container, false);
        // The context is taken from the container, so the fragment must be inflated into a parent
        // view.
        context = container.getContext();
        initViews();
        setupListeners();
        scaleBitmaps();
        return rootView;
    }

    public void finishEditing() {
        if (callback != null) callback.onDismiss(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Releases the processor and drops the callback and root view.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        rootView = null;
        processor.release();
    }

    /**
     * This and the setters below must be called before onCreateView, which reads their values.
     */
    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    public void setCallback(EditorCallback callback) {
        this.callback = callback;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setStickerConfig(StickerView stickerConfig) {
        this.stickerConfig = stickerConfig;
    }

    /**
     * The input is halved; a result below 1 becomes 4; then 50 is added. For inputs 0 to 100 this
     * gives n from 54 to 100. Radius is shrunk by (100 − n) thousandths of half the diameter,
     * where the diameter is twice the stored size. With size 50 and hardness 60: n = 80, shrink =
     * 0.02, diameter = 100, radius = 49.
     */
    public Bitmap createBlurCircle(int n) {
        n = n / 2;
        n = n < 1 ? 4 : n;
        n += 50;

        float absoluteRadius;
        float shrink = (100 - n) * 0.001F;
        int diameter = getSettingValue(0) * 2;

        absoluteRadius = (diameter / 2F) - (shrink * (diameter / 2F));
        Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(diameter / 2F, diameter / 2F, absoluteRadius, paint);

        Bitmap output = Bitmap.createBitmap(circleBitmap.getWidth(), circleBitmap.getHeight(), circleBitmap.getConfig());

        Canvas c = new Canvas(output);
        Path circlePath = new Path();
        circlePath.addCircle(diameter / 2F, diameter / 2F, absoluteRadius, Path.Direction.CW);
        c.drawBitmap(circleBitmap, 0, 0, null);
        // Stroking the circle edge with the DST_IN blurred eraser paint softens the rim of the
        // filled circle.
        c.drawPath(circlePath, buildEraserPaint(n));
        // Stores the hardness recovered from n: 80 is stored as 60, while inputs 0 and 1 are
        // stored as 8.
        saveSetting(1, (n - 50) * 2);
        return output;
    }

    /**
     * A fully transparent DST_IN stroke as wide as the stored size, which cuts alpha along the
     * path it draws.
     */
    private Paint buildEraserPaint(int d) {
        Paint.Join join = Paint.Join.ROUND;
        Paint.Cap cap = Paint.Cap.ROUND;
        int size = getSettingValue(0);
        BlurMaskFilter blurFilter;
        Paint eraser = new Paint();
        eraser.setAlpha(0);
        eraser.setAntiAlias(true);
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeJoin(join);
        eraser.setStrokeCap(cap);
        eraser.setStrokeWidth(size);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // n = 100 gives no blur. Otherwise the blur radius is size × (100 − d) × 1.8 / 200, so
        // size 50 with d = 80 gives 9 px.
        if (d >= 100 || d <= 0) blurFilter = null;
        else if (d <= 0) blurFilter = new BlurMaskFilter((size * 1.8F) / 2.0F, BlurMaskFilter.Blur.NORMAL);
        else blurFilter = new BlurMaskFilter((size * (100 - d) * 1.8F) / 200.0F,BlurMaskFilter.Blur.NORMAL);
        eraser.setMaskFilter(blurFilter);

        return eraser;
    }
}
