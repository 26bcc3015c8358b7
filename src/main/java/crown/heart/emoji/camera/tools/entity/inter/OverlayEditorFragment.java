/*
 * Overlay editor screen: the incoming photo becomes a movable sticker, and an overlay image from
 * the app's "overlay" assets becomes the full-canvas background drawn by CanvasView. The start
 * order matters. setSourceBitmap must run before the view is built, and onViewCreated reads the
 * screen size and creates the sticker listener before loadBackgrounds calls setupBackground, which
 * needs all three. Seek bars change the selected sticker's opacity and blur. The eraser tab puts
 * an EraserStickerView over the sticker until done or cancel. Save redraws every sticker onto a
 * bitmap at the background's own resolution and hands it to the editor callback.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.crown.heart.emoji.camera.R;

import app.fensazo.FensaZoFragment;
import eraser.EraserStickerView;
import model.BrushItem;
import matrix.MatrixUtil;
import adapter.BrushAdapter;
import crown.heart.emoji.camera.update.viewholder.configs.StickerView;
import crown.heart.emoji.camera.tools.trailing.high.FrameEditorActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OverlayEditorFragment extends BaseFragment {
    FensaZoFragment.EditorCallback editCallback;
    boolean fromActivity;
    ImageButton backButton;
    ImageButton saveButton;
    LinearLayout mainLayout;
    LinearLayout adjustLayout;
    RelativeLayout stickerContainer;
    /**
     * The four MenuConstrainLayout tabs act as toggle buttons; their selected state mirrors which
     * panel is open.
     */
    MenuConstrainLayout backgroundMenu;
    MenuConstrainLayout photoMenu;
    MenuConstrainLayout adjustMenu;
    MenuConstrainLayout eraserMenu;
    /**
     * Holds the caller's photo until setupBackground runs, then the current background overlay at
     * full resolution; export draws onto a bitmap of its size.
     */
    private Bitmap sourceBitmap;
    CanvasView canvasView;
    int screenWidth;
    int screenHeight;
    SeekBar opacitySeekBar;
    SeekBar blurSeekBar;
    SeekBar sizeSeekBar;
    SeekBar hardnessSeekBar;
    RelativeLayout eraserPanel;
    RelativeLayout extendsBackgroundPanel;
    ImageButton backEraserButton;
    ImageButton eraserDoneButton;
    ImageButton redoButton;
    ImageButton undoButton;
    CircleSizePaint circleSizeView;
    EraserStickerView eraserView;
    LinearLayout eraserLayout;
    LinearLayout redrawLayout;
    LinearLayout zoomLayout;
    ImageButton eraserCutButton;
    ImageButton redrawCutButton;
    ImageButton zoomCutButton;
    RecyclerView backgroundList;
    BrushAdapter overlayAdapter;
    /**
     * Filled by loadOverlays before loadBackgrounds builds the adapter from it, so the adapter
     * sees the full list at once.
     */
    List<BrushItem> overlayItems = new ArrayList<>();
    private StickerView.StickerEditModeListener stickerEditListener;
    /**
     * The sticker that the adjust and eraser tabs act on. It is set by setupSticker and by the
     * edit-enter callback, and cleared only when that sticker is removed.
     */
    StickerView currentSticker;
    private Bitmap deleteIcon;
    private Bitmap zoomIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.overlay_fragment;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onViewCreated(View view) {
        // bindViews runs first because it wires the eraser buttons that the rest of setup assumes
        // exist.
        bindViews(view);
        loadOverlays();
        extendsBackgroundPanel = view.findViewById(R.id.llExtendsBackground);
        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);
        mainLayout = view.findViewById(R.id.layout);
        adjustLayout = view.findViewById(R.id.llExtendsAdjust);
        stickerContainer = view.findViewById(R.id.llStickerContainer);
        backgroundMenu = view.findViewById(R.id.llBackground);
        photoMenu = view.findViewById(R.id.llPhoto);
        adjustMenu = view.findViewById(R.id.llAdjust);
        eraserMenu = view.findViewById(R.id.llEraser);
        backgroundMenu.setResDrawableImv(R.drawable.ic_background_overlay);
        backgroundMenu.setResDrawableSelect(R.drawable.ic_background_select_overlay);
        backgroundMenu.setColorText(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        backgroundMenu.setColorTextSelect(ContextCompat.getColor(getActivity(), R.color.red_main));
        backgroundMenu.setSelected(true);
        adjustMenu.setResDrawableImv(R.drawable.ic_adjust_overlay);
        adjustMenu.setResDrawableSelect(R.drawable.ic_adjust_select_overlay);
        adjustMenu.setColorText(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        adjustMenu.setColorTextSelect(ContextCompat.getColor(getActivity(), R.color.red_main));
        opacitySeekBar = view.findViewById(R.id.sbOpacity);
        blurSeekBar = view.findViewById(R.id.sbBlur);
        eraserPanel = view.findViewById(R.id.ll_sticker_edit_eraser);
        sizeSeekBar = view.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = view.findViewById(R.id.seekbar_hardness_cut);
        circleSizeView = view.findViewById(R.id.circleSize);
        circleSizeView.setShow(false);
        backgroundList = view.findViewById(R.id.reBackground);
        // Each listener lambda forwards to a private handler, keeping the wiring here and the
        // behaviour in named methods.
        backButton.setOnClickListener((v) -> {
            this.onBackClick(v);
        });
        saveButton.setOnClickListener((v) -> {
            this.onSaveClick(v);
        });
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                OverlayEditorFragment.this.circleSizeView.setSize(progress);
                OverlayEditorFragment.this.eraserView.setSizeEraser(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                OverlayEditorFragment.this.circleSizeView.setShow(true);
                // On touch start the preview circle is loaded from the eraser's current size and
                // hardness, so it matches the eraser before the thumb moves. This needs eraserView
                // to exist.
                OverlayEditorFragment.this.circleSizeView.setSize(OverlayEditorFragment.this.eraserView.getSizeEraser());
                OverlayEditorFragment.this.circleSizeView.setHardness(OverlayEditorFragment.this.eraserView.getHardness());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                OverlayEditorFragment.this.circleSizeView.setShow(false);
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                OverlayEditorFragment.this.circleSizeView.setHardness(progress);
                OverlayEditorFragment.this.eraserView.setHardnessEraser(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                OverlayEditorFragment.this.circleSizeView.setShow(true);
                OverlayEditorFragment.this.circleSizeView.setSize(OverlayEditorFragment.this.eraserView.getSizeEraser());
                OverlayEditorFragment.this.circleSizeView.setHardness(OverlayEditorFragment.this.eraserView.getHardness());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                OverlayEditorFragment.this.circleSizeView.setShow(false);
            }
        });
        // Set before the listener is attached, so no callback fires now. 39 maps to (int)
        // interpolate(39, 0, 255) = (int) 99.45 = 99, close to the alpha of 100 that setupSticker
        // gives new stickers.
        this.opacitySeekBar.setProgress(39);
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (OverlayEditorFragment.this.currentSticker != null) {
                    // The bar's 0–100 is stretched to the 0–255 alpha range by interpolate.
                    OverlayEditorFragment.this.currentSticker.setBitmapAlpha((int)OverlayEditorFragment.this.interpolate(progress, 0.0F, 255.0F));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Also set before attaching the listener; it matches the blur of 50 that addSticker gives
        // every new sticker.
        this.blurSeekBar.setProgress(50);
        this.blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (OverlayEditorFragment.this.currentSticker != null) {
                    OverlayEditorFragment.this.currentSticker.setSizeBlur(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.backgroundMenu.setOnClickListener((v) -> {
            this.onBackgroundTabClick(v);
        });
        this.photoMenu.setOnClickListener((v) -> {
            this.onPhotoTabClick(v);
        });
        this.adjustMenu.setOnClickListener((v) -> {
            this.onAdjustTabClick(v);
        });
        this.eraserMenu.setOnClickListener((v) -> {
            this.onEraserTabClick(v);
        });
        // Read here, before loadBackgrounds, because setupBackground sizes the background from
        // these values.
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // Must exist before loadBackgrounds: setupBackground calls addSticker, which hands this
        // listener to the new sticker.
        this.stickerEditListener = new StickerView.StickerEditModeListener() {
            @Override
            public void onEditModeExit(StickerView view) {
                OverlayEditorFragment.this.onStickerRemoved(view);
            }

            @Override
            public void onEditModeEnter(StickerView view) {
                OverlayEditorFragment.this.currentSticker = view;
            }

            @Override
            public void onStickerCreate(Bitmap bitmap, Matrix matrix) {
                OverlayEditorFragment.this.addSticker(bitmap, matrix);
            }
        };
        this.loadBackgrounds();
    }

    private void loadBackgrounds() {
        // The adapter shares the overlayItems list filled by loadOverlays.
        this.overlayAdapter = new BrushAdapter(this.overlayItems, this.getActivity(), false, R.layout.item_frame_02);
        this.overlayAdapter.setOnItemClickListener((frameItem, position) -> {
            this.onBackgroundPicked(frameItem, position);
        });
        this.backgroundList.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.backgroundList.setAdapter(this.overlayAdapter);
        Bitmap bitmap;
        // With no overlay assets, no background is decoded and setupBackground never runs.
        // canvasView then stays null and the photo sticker is never added.
        if (this.overlayItems != null && this.overlayItems.size() > 0) {
            // The first overlay becomes the starting background; try-with-resources closes the
            // asset stream even if decoding fails.
            try (InputStream in = this.getActivity().getAssets().open(this.overlayItems.get(0).getAssetPath())) {
                bitmap = BitmapFactory.decodeStream(in);
                this.setupBackground(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private boolean hasStickerListener() {
        return this.stickerEditListener != null;
    }

    /**
     * Closes the eraser. apply chooses whether the eraser's edited bitmap replaces the sticker's
     * bitmap. Either way, touch and the opacity saved in startEraser are restored to the sticker.
     * Does nothing if the eraser was never opened.
     */
    private void finishEraser(boolean apply) {
        if (this.eraserView != null) {
            if (apply) {
                this.currentSticker.setBitmapSticker(this.eraserView.getSourceBitmap());
            }

            this.currentSticker.touchEnabled = true;
            this.eraserView.commit();
            // startEraser set the sticker's alpha to 0 while the eraser showed it, so the real
            // opacity comes back from the eraser here.
            this.currentSticker.setBitmapAlpha(this.eraserView.getBitmapAlpha());
            // handleBack uses this panel's visibility to tell whether the
            // eraser is open.
            this.eraserPanel.setVisibility(View.INVISIBLE);
            // eraserView keeps its reference after removal, so the undo and redo buttons and the
            // mode buttons still reach this last instance.
            this.stickerContainer.removeView(this.eraserView);
        }
    }

    /**
     * Precondition: currentSticker is non-null; onEraserTabClick checks this before calling.
     */
    private void startEraser() {
        // Touch goes off on the sticker so gestures go to the eraser view laid over it.
        this.currentSticker.touchEnabled = false;
        this.eraserView = new EraserStickerView(this.getActivity(), this.currentSticker);
        // The eraser takes over the sticker's opacity, and the sticker itself is hidden (alpha 0)
        // below, so only the eraser's copy is visible.
        this.eraserView.setBitmapAlpha(this.currentSticker.getBitmapAlpha());
        // Undo and redo buttons follow the eraser's history: each is enabled only while the eraser
        // reports that step available.
        this.eraserView.setUndoRedoStateChangeListener(new EraserStickerView.UndoRedoListener() {
            @Override
            public void onRedoAvailable() {
                OverlayEditorFragment.this.redoButton.setEnabled(true);
            }

            @Override
            public void onRedoUnavailable() {
                OverlayEditorFragment.this.redoButton.setEnabled(false);
            }

            @Override
            public void onUndoAvailable() {
                OverlayEditorFragment.this.undoButton.setEnabled(true);
            }

            @Override
            public void onUndoUnavailable() {
                OverlayEditorFragment.this.undoButton.setEnabled(false);
            }
        });
        this.hideEditPanels();
        this.currentSticker.setBitmapAlpha(0);
        this.stickerContainer.addView(this.eraserView);
        // The size and hardness bars start from the new eraser's values, not from earlier
        // positions.
        this.sizeSeekBar.setProgress(this.eraserView.getSizeEraser());
        this.hardnessSeekBar.setProgress(this.eraserView.getHardness());
        this.eraserPanel.setVisibility(View.VISIBLE);
    }

    private void hideEditPanels() {
        this.adjustLayout.setVisibility(View.GONE);
        this.extendsBackgroundPanel.setVisibility(View.GONE);
    }

    private void bindViews(View root) {
        this.undoButton = root.findViewById(R.id.btn_eraser_undo);
        this.redoButton = root.findViewById(R.id.btn_eraser_redo);
        this.backEraserButton = root.findViewById(R.id.btnBackEraser);
        this.eraserDoneButton = root.findViewById(R.id.btn_eraser_sticker_done);
        this.eraserLayout = root.findViewById(R.id.layout_eraser);
        this.redrawLayout = root.findViewById(R.id.layout_redraw);
        this.zoomLayout = root.findViewById(R.id.layout_zoom);
        this.eraserCutButton = root.findViewById(R.id.btn_eraser_cut);
        // The erase mode starts selected; the three mode buttons behave like a radio group through
        // clearEraserModes.
        this.eraserCutButton.setSelected(true);
        this.redrawCutButton = root.findViewById(R.id.btn_redraw_cut);
        this.zoomCutButton = root.findViewById(R.id.btn_zoom_cut);
        this.eraserLayout.setOnClickListener((v) -> {
            this.onEraserModeClick(v);
        });
        this.redrawLayout.setOnClickListener((v) -> {
            this.onRedrawModeClick(v);
        });
        this.zoomLayout.setOnClickListener((v) -> {
            this.onZoomModeClick(v);
        });
        this.backEraserButton.setOnClickListener((v) -> {
            this.onEraserCancelClick(v);
        });
        this.eraserDoneButton.setOnClickListener((v) -> {
            this.onEraserDoneClick(v);
        });
        // These lambdas read eraserView at click time, so they act on whichever eraser was opened
        // last.
        this.undoButton.setOnClickListener((v) -> this.eraserView.undo());
        this.redoButton.setOnClickListener((v) -> this.eraserView.redo());
    }

    /**
     * The list selection is updated before decoding, so the highlight moves even if the asset
     * fails to open.
     */
    private void onBackgroundPicked(BrushItem item, int position) {
        this.overlayAdapter.setSelectedPosition(position);

        try (InputStream in = this.getActivity().getAssets().open(item.getAssetPath())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            this.updateBackground(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void onEraserCancelClick(View v) {
        this.finishEraser(false);
    }

    private void onEraserDoneClick(View v) {
        this.finishEraser(true);
    }

    private void onEraserModeClick(View v) {
        this.clearEraserModes();
        this.eraserCutButton.setSelected(true);
        // hasStickerListener only checks that onViewCreated has built the sticker listener, not
        // that an eraser is open.
        if (this.hasStickerListener()) {
            this.eraserView.setMode(2);
        }

    }

    private void onRedrawModeClick(View v) {
        this.clearEraserModes();
        this.redrawCutButton.setSelected(true);
        if (this.hasStickerListener()) {
            this.eraserView.setMode(3);
        }

    }

    private void onZoomModeClick(View v) {
        this.clearEraserModes();
        this.zoomCutButton.setSelected(true);
        if (this.hasStickerListener()) {
            this.eraserView.setMode(4);
        }

    }

    private void onBackClick(View v) {
        this.handleBack();
    }

    private void onSaveClick(View v) {
        this.exportResult();
    }

    private void onBackgroundTabClick(View v) {
        this.toggleBackgroundPanel();
    }

    private void onPhotoTabClick(View v) {
        // Hands this request code to the hosting activity's gallery picker; any result arrives
        // outside this fragment.
        this.navigateTo(8228);
    }

    private void onAdjustTabClick(View v) {
        if (this.currentSticker == null) {
            // Adjusting needs a selected sticker.
            Toast.makeText(this.context, this.getString(R.string.choose_sticker_confirm), Toast.LENGTH_SHORT).show();
        } else {
            // The background tab is deselected first, because toggleAdjustPanel hides the
            // background panel.
            this.backgroundMenu.setSelected(false);
            this.toggleAdjustPanel();
        }

    }

    private void onEraserTabClick(View v) {
        if (this.currentSticker == null) {
            Toast.makeText(this.context, this.getString(R.string.choose_sticker_confirm), Toast.LENGTH_SHORT).show();
        } else {
            this.startEraser();
        }

    }

    private void loadOverlays() {
        String[] assetNames;
        BrushItem overlayItem;
        int i;
        // Starts empty so that a failed asset listing adds no items instead of leaving a null
        // array.
        assetNames = new String[0];

        try {
            assetNames = this.getActivity().getAssets().list("overlay");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for(i = 0; i < assetNames.length; ++i) {
            // Each entry stores its path relative to the assets root, for example "overlay/" plus
            // the listed file name, so getAssets().open can use it directly.
            overlayItem = new BrushItem(-1, "overlay/" + assetNames[i]);
            overlayItem.setType(3);
            this.overlayItems.add(overlayItem);
        }


    }

    private void navigateTo(int requestCode) {
        // The cast assumes the host is FrameEditorActivity; the null check covers a fragment that
        // is no longer attached.
        FrameEditorActivity activity = (FrameEditorActivity)this.getActivity();
        if (activity != null) {
            activity.pickImageFromGallery(requestCode);
        }

    }

    private void clearEraserModes() {
        this.eraserCutButton.setSelected(false);
        this.redrawCutButton.setSelected(false);
        this.zoomCutButton.setSelected(false);
    }

    /**
     * Places a new sticker centred and at 40% size. The bitmap is first fitted to the screen, then
     * its centre is mapped to screen space and used as the scale pivot, so shrinking keeps it
     * centred. Example: a 1000×800 bitmap has centre (500, 400) before mapping; scaling by 0.4
     * about the mapped point leaves that point fixed.
     */
    private void setupSticker(StickerView view) {
        Matrix matrix = MatrixUtil.fitCenterMatrix(view.getSavedStickerBitmap(), this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels);
        float[] m = new float[]{(float)view.getSavedStickerBitmap().getWidth() / 2.0F, (float)view.getSavedStickerBitmap().getHeight() / 2.0F};
        matrix.mapPoints(m);
        matrix.postScale(0.4F, 0.4F, m[0], m[1]);
        view.setCanvasMatrix(matrix);
        view.setBitmapAlpha(100);
        view.setViewSelected(true);
        // Also makes the new sticker the target of the adjust and eraser tabs.
        this.currentSticker = view;
    }

    /**
     * Builds the saved image at the background's full resolution rather than screen size, then
     * passes it to editCallback. It requires setupBackground to have created canvasView.
     */
    private void exportResult() {
        Bitmap result = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
        float[] values = new float[9];
        this.canvasView.getMatrixValues(values);
        // Only the translate (indices 2 and 5) and scale (indices 0 and 4) entries of the
        // background matrix are read, so the mapping back to bitmap pixels accounts only for
        // offset and scale.
        float offX = values[2];
        float offY = values[5];
        float scaleX = values[0];
        float scaleY = values[4];

        // Children are drawn in container order, so stacking in the output matches stacking on
        // screen.
        for(int i = 0; i < this.stickerContainer.getChildCount(); ++i) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView)child;
                Matrix canvasMatrix = sticker.getStickerData().canvasMatrix;
                // Turns screen coordinates into background-bitmap pixels by undoing the
                // background's offset and then its scale. Example: background scale 0.5 at offset
                // (40, 200); a sticker point at screen (240, 400) becomes (200, 200), then (400,
                // 400) in the bitmap.
                canvasMatrix.postTranslate(-offX, -offY);
                canvasMatrix.postScale(1.0F / scaleX, 1.0F / scaleY);
                // setMatrix replaces rather than combines, so each sticker is placed only by its
                // own converted matrix.
                canvas.setMatrix(canvasMatrix);
                Paint paint = new Paint();
                // A new Paint per sticker carries that sticker's opacity into the output.
                paint.setAlpha(sticker.getBitmapAlpha());
                canvas.drawBitmap(sticker.getSavedStickerBitmap(), 0.0F, 0.0F, paint);
            }
        }

        this.editCallback.onSaveBitmap(result);
    }

    /**
     * Toggles the background overlay list and closes the adjust panel.
     */
    private void toggleBackgroundPanel() {
        this.adjustMenu.setSelected(false);
        this.adjustLayout.setVisibility(View.INVISIBLE);
        // The background and adjust panels never show together: opening one
        // hides the other.
        if (this.extendsBackgroundPanel.getVisibility() == View.VISIBLE) {
            this.extendsBackgroundPanel.setVisibility(View.INVISIBLE);
            this.backgroundMenu.setSelected(false);
        } else {
            this.extendsBackgroundPanel.setVisibility(View.VISIBLE);
            this.backgroundMenu.setSelected(true);
        }

    }

    /**
     * Mirror of toggleBackgroundPanel for the opacity and blur panel.
     */
    private void toggleAdjustPanel() {
        this.extendsBackgroundPanel.setVisibility(View.INVISIBLE);
        if (this.adjustLayout.getVisibility() == View.VISIBLE) {
            this.adjustLayout.setVisibility(View.INVISIBLE);
            this.adjustMenu.setSelected(false);
        } else {
            this.adjustLayout.setVisibility(View.VISIBLE);
            this.adjustMenu.setSelected(true);
        }

    }

    /**
     * Runs once at start. The photo given through setSourceBitmap is turned into a sticker first,
     * and only then does sourceBitmap switch to the overlay, so the order of these two lines
     * matters. A null decode leaves everything unchanged.
     */
    private void setupBackground(Bitmap bitmap) {
        if (bitmap != null) {
            this.addSticker(Bitmap.createBitmap(this.sourceBitmap), null);
            this.sourceBitmap = bitmap;
            this.canvasView = new CanvasView(this.getContext(), bitmap);
            // The fit area is the screen height minus 106 dp: at
            // density 3, a 2340 px screen leaves 2340 - 318 = 2022 px.
            this.canvasView.setCanvasMatrix(MatrixUtil.fitCenterMatrix(bitmap, this.screenWidth, (int)((float)this.screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 106.0F, this.getResources().getDisplayMetrics()))));
            // Added to mainLayout, apart from stickerContainer, so export's loop over
            // stickerContainer never draws the background as a sticker.
            this.mainLayout.addView(this.canvasView);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes an open eraser first and discards its edits. Otherwise it asks the host activity
     * to confirm discarding, or dismisses through the callback when not hosted by
     * FrameEditorActivity.
     */
    public void handleBack() {
        if (this.eraserPanel.getVisibility() == View.VISIBLE) {
            this.finishEraser(false);
        } else {
            if (this.fromActivity) {
                FragmentActivity activity = this.getActivity();
                // When the host is FrameEditorActivity, the activity handles the discard and the
                // callback is not called.
                if (activity != null && activity instanceof FrameEditorActivity) {
                    ((FrameEditorActivity) activity).confirmDiscard();
                    return;
                }

                if (this.editCallback == null) {
                    return;
                }
            } else if (this.editCallback == null) {
                return;
            }

            this.editCallback.onDismiss(false);
        }

    }

    /**
     * Maps a 0–100 progress linearly onto [min, max]: progress 50 with 0 and 255 gives 127.5.
     */
    public float interpolate(int progress, float min, float max) {
        return min + (max - min) * (float)progress / 100.0F;
    }

    /**
     * Swaps the background bitmap and refits it with the same 106 dp reserve that setupBackground
     * uses. Requires canvasView to have been created by setupBackground.
     */
    public void updateBackground(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.canvasView.setSrcBitmap(this.sourceBitmap);
        this.canvasView.setCanvasMatrix(MatrixUtil.fitCenterMatrix(this.sourceBitmap, this.screenWidth, (int)((float)this.screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 106.0F, this.getResources().getDisplayMetrics()))));
    }

    public void setFromActivity(boolean fromActivity) {
        this.fromActivity = fromActivity;
    }

    public void setEditCallback(FensaZoFragment.EditorCallback callback) {
        this.editCallback = callback;
    }

    /**
     * Must be called before the view is created, because setupBackground builds the photo sticker
     * from this bitmap.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    /**
     * Only the current sticker's removal matters: the tabs lose their target, and the adjust panel
     * closes so it isn't left editing a removed sticker.
     */
    public void onStickerRemoved(StickerView view) {
        if (this.currentSticker != null && this.currentSticker.equals(view)) {
            this.currentSticker = null;
            if (this.adjustLayout.getVisibility() == View.VISIBLE) {
                this.adjustLayout.setVisibility(View.INVISIBLE);
                this.adjustMenu.setSelected(false);
            }

        }
    }

    @Override
    protected void releaseData() {
    }

    /**
     * Icons are decoded once and shared by all stickers.
     */
    public void addSticker(Bitmap bitmap, Matrix matrix) {
        if (this.deleteIcon == null) {
            this.deleteIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_delete);
        }

        if (this.zoomIcon == null) {
            this.zoomIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_zoom);
        }

        StickerView view = new StickerView(this.getContext(), bitmap, null, this.deleteIcon, this.zoomIcon, "", null);
        view.setStickerViewEditModeListener(this.stickerEditListener);
        view.touchEnabled = true;
        view.refresh();
        view.setSizeBlur(50);
        this.stickerContainer.addView(view);
        // Selection runs after the view is added, so the loop in selectSticker also reaches it.
        // setupSticker then gives it its starting matrix and opacity.
        this.selectSticker(view);
        this.setupSticker(view);
        if (matrix != null) {
            // A supplied matrix, shifted 100 px right, replaces the fit matrix of setupSticker.
            matrix.postTranslate(100.0F, 0.0F);
            view.setCanvasMatrix(matrix);
        }
    }

    /**
     * Keeps a single sticker selected by clearing every StickerView child before selecting the
     * given one.
     */
    void selectSticker(StickerView selectedView) {
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for(int i = 0; i < this.stickerContainer.getChildCount(); ++i) {
                View v = this.stickerContainer.getChildAt(i);
                if (v != null && v instanceof StickerView) {
                    ((StickerView)v).setViewSelected(false);
                }
            }

        }

        selectedView.setViewSelected(true);
    }

    /**
     * Draws the background bitmap through its own matrix. exportResult reads the same matrix
     * through getMatrixValues to map screen positions back to bitmap pixels.
     */
    public class CanvasView extends View {
        private Bitmap bitmap;
        private Matrix canvasMatrix = new Matrix();

        public CanvasView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
        }

        public void getMatrixValues(float[] values) {
            this.canvasMatrix.getValues(values);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, this.canvasMatrix, null);
            }

        }

        public void setCanvasMatrix(Matrix matrix) {
            // Keeps the given matrix rather than copying it. postInvalidate queues a redraw and
            // can be called from any thread.
            this.canvasMatrix = matrix;
            this.postInvalidate();
        }

        public void setSrcBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.postInvalidate();
        }
    }
}
