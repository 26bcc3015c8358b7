/*
 * Hosts a drawing screen that paints over a supplied bitmap in five tool modes: bitmap-stamp
 * brush, eraser, solid, hard and glow. The host passes the image with setBitmap and a
 * BrushCallback with setCallback before the view is created. onCreateView then binds views, builds
 * listeners, creates the BrushView, fills the colour and brush lists and wires the save and back
 * buttons, in that order. Tab selection decides which BrushView mode is active, which adapter the
 * shared RecyclerView shows and which listener pair drives the shared size and alpha seek bars.
 * After the first layout pass, the space left for the canvas sets a fit-or-center transform in a
 * Matrix shared with the BrushView.
 */
package app.brush;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.crown.heart.emoji.camera.R;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.tabs.TabLayout;

import crown.heart.emoji.camera.active.differ.BrushView;
import crown.heart.emoji.camera.tools.entity.inter.CircleSizePaint;
import crown.heart.emoji.camera.tools.entity.inter.ColorAdapter;

import utils.FileUtil;
import app.bitmap.BitmapScaler;
import adapter.BrushAdapter;
import model.BrushItem;
import colors.ColorItem;
import listener.ColorListener;
import imaging.BitmapUtils;
import tabs.TabStyler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrushFragment extends Fragment {

    /**
     * Image being edited; set by setBitmap before the view is created and replaced by its
     * screen-scaled copy in initDrawView.
     */
    private Bitmap brushBitmap;
    private BrushView drawView;
    CircleSizePaint circlePreview;
    BrushAdapter brushAdapter;
    ColorAdapter colorAdapter;
    /**
     * Subfolder names under the brushes asset folder; adapter positions index into this array when
     * a brush is picked or the default brush is loaded.
     */
    private String[] brushNames;
    private ArrayList<BrushItem> brushItems;
    /**
     * Created empty in bindViews and filled by loadColors; position 0 is the colour-picker entry,
     * so colour positions are shifted by one from the resource array.
     */
    List<ColorItem> colorItems;
    FrameLayout pipHeader;
    private RelativeLayout canvasContainer;
    private TabLayout tabLayout;
    private RecyclerView brushRecycler;
    private LinearLayout customBrushesLayout;
    private LinearLayout eraserBrushesLayout;
    private ImageButton saveButton;
    private ImageButton backButton;
    SeekBar sizeSeekBar;
    SeekBar alphaSeekBar;
    SeekBar eraserSeekBar;
    TextView eraserText;
    TextView alphaText;
    TextView sizeText;
    private int screenWidth;
    private int screenHeight;
    /**
     * True when at least one brush asset folder loaded; when false the Brush tab is removed and
     * getTabIndex shifts tab positions by one.
     */
    private boolean hasBrushes;

    private BrushView.BrushListener brushListener;
    private ColorListener colorListener;
    /**
     * The size and alpha seek bars are shared by all drawing modes; the tab listener swaps in the
     * matching pair of these listeners.
     */
    SeekBar.OnSeekBarChangeListener brushSizeListener;
    SeekBar.OnSeekBarChangeListener brushAlphaListener;
    SeekBar.OnSeekBarChangeListener solidSizeListener;
    SeekBar.OnSeekBarChangeListener solidAlphaListener;
    SeekBar.OnSeekBarChangeListener hardSizeListener;
    SeekBar.OnSeekBarChangeListener hardAlphaListener;
    SeekBar.OnSeekBarChangeListener glowSizeListener;
    SeekBar.OnSeekBarChangeListener blurListener;
    private BrushCallback callback;

    /**
     * Indexed by the logical tab index from getTabIndex, not by raw tab position.
     */
    int[] selectedIcons = TabStyler.selectedIcons;
    int[] normalIcons = TabStyler.normalIcons;


    /**
     * Same instance given to BrushView in initDrawView; updateMatrix later resets and rebuilds it
     * in place.
     */
    Matrix matrix = new Matrix();
    private float fitScale, offsetX, offsetY;
    private int bitmapWidth, bitmapHeight;
    /**
     * Height left for the canvas after the header, brush list and tabs; known only after the first
     * layout pass.
     */
    private int canvasHeight;
    /**
     * Guards the global layout listener so the fit transform is computed once.
     */
    boolean firstLayout = true;
    boolean firstEraser = true;


    /**
     * Requires setBitmap to have been called and bindViews to have filled screenWidth,
     * screenHeight and canvasContainer; brushListener must also exist, so initListeners runs
     * first.
     */
    private void initDrawView() {
        // Scale once
        brushBitmap = BitmapScaler.scale(brushBitmap, screenWidth, screenHeight);
        // Dimensions of the scaled bitmap feed the fit computation in the layout listener.
        bitmapWidth = brushBitmap.getWidth();
        bitmapHeight = brushBitmap.getHeight();


        drawView = new BrushView(getContext(), brushBitmap);


        drawView.setOnBrushListener(brushListener);
        drawView.setMatrix(matrix);
        // Setup view and container
        canvasContainer.addView(drawView);
    }

    /**
     * Without brushes the Brush tab is removed, so raw position 0 is the Eraser and maps to index
     * 1, position 1 (Solid) maps to 2, and so on; index 0 is then never produced.
     */
    private int getTabIndex(TabLayout.Tab tab) {
        // If brushes exist → normal order
        // If no brushes → eraser is index 0
        return hasBrushes ? tab.getPosition() : tab.getPosition() + 1;
    }


    /**
     * Appends one unselected entry per colour string from the resource array, then inserts a
     * picker entry at the front, e.g. three resource colours give a list of four with the picker
     * at 0. Items go into the shared colorItems list, so each call grows it.
     */
    private List<ColorItem> loadColors() {
        String[] color = getResources().getStringArray(R.array.list_colors);
        for (int i = 0; i < color.length; i++) {
            colorItems.add(new ColorItem(color[i], false));
        }
        colorItems.add(0, new ColorItem("colorPicker", false));
        return colorItems;
    }

    /**
     * Treats each subfolder of assets/brushes as one brush and uses its first listed file as the
     * thumbnail path, tagging the item with type 3. A subfolder that fails to list is logged and
     * skipped; any other exception, such as an empty subfolder making children[0] out of range,
     * ends the loop and returns the items gathered so far.
     */
    private List<BrushItem> loadBrushItems() {
        brushItems = new ArrayList<>();
        try {
            brushNames = getActivity().getAssets().list("brushes");
            if (brushNames != null && brushNames.length > 0) {
                for (int i = 0; i < brushNames.length; i++) {
                    try {
                        String[] children = getActivity().getAssets().list("brushes/" + brushNames[i]);
                        BrushItem brushItem = new BrushItem(-1, "brushes/" + brushNames[i] + "/" + children[0]);
                        brushItem.setType(3);
                        brushItems.add(brushItem);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Assets folder not found or no brushes
        }
        return brushItems;
    }

    /**
     * Eraser stroke size, written by saveSize; 50 when nothing is stored.
     */
    private int getSavedSize() {
        SharedPreferences prefs = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return prefs.getInt("size", 50); // default = 50
    }

    /**
     * Stamp size for the default brush, read from a separate preferences file; 50 when nothing is
     * stored.
     */
    private int getSavedWidth() {
        SharedPreferences prefs = getContext().getSharedPreferences("brush", Context.MODE_PRIVATE);
        return prefs.getInt("width", 50); // default = 50
    }

    /**
     * Both handlers dereference callback, so setCallback must have run before a tap, and onDetach
     * clears it.
     */
    private void setupButtons() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSave(drawView.getSourceBitmap());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBack();
            }
        });
    }

    private void setupColorAdapter() {
        // Needs colorListener from initListeners and colorItems from bindViews; the add entry
        // opens the colour dialog.
        colorAdapter = new ColorAdapter((ArrayList<ColorItem>) loadColors(), getContext(), colorListener);
        colorAdapter.setOnAddClickListener(() -> openColorPicker());
    }

    private void initListeners() {
        // BrushView is given an empty listener, so its drawing events need no handling here.
        brushListener = () -> {
        };

        colorListener = new ColorListener() {
            @Override
            public void onColorSelected(int position) {
                // Picking a colour switches the panel back to the brush view, then parses the
                // entry's string with Color.parseColor and sets it as the paint colour.
                showBrushView();
                int selectedColor = Color.parseColor(colorItems.get(position).getColor());
                drawView.setColor(selectedColor);
            }

        };

        // Brush mode size listener
        brushSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied; programmatic setProgress calls made when a tab is
                // selected leave the BrushView and preview untouched.
                if (fromUser) {
                    sizeText.setText(progress + "");
                    // In stamp mode the slider drives the stamp bitmap size, not the stroke width.
                    drawView.setSizeBitmap(progress);
                    circlePreview.setShow(true);
                    circlePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Brush mode alpha listener
        brushAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is scaled by 2.55 to an alpha in 0–255 when progress tops out at
                    // 100, e.g. 50 becomes 127.5 for the paint and 127 for the preview after the
                    // int cast.
                    drawView.setAlphaPaint(progress * 2.55f);
                    alphaText.setText(progress + "");
                    circlePreview.setShow(true);
                    circlePreview.setAlphaPaint((int) (progress * 2.55f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Solid brush size listener
        solidSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    // Solid, hard and glow sizes all set the same solid stroke width, so the value
                    // carries over between these modes.
                    drawView.setStrokeWidthSolid(progress);
                    circlePreview.setShow(true);
                    circlePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Solid brush alpha listener
        solidAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    circlePreview.setShow(true);
                    drawView.setAlphaPaint(progress * 2.55f);
                    circlePreview.setAlphaPaint((int) (progress * 2.55f));
                    alphaText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Hard brush size listener
        hardSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    drawView.setStrokeWidthSolid(progress);
                    circlePreview.setShow(true);
                    circlePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Hard brush alpha listener
        hardAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    circlePreview.setShow(true);
                    drawView.setAlphaPaint(progress * 2.55f);
                    alphaText.setText(progress + "");
                    circlePreview.setAlphaPaint((int) (progress * 2.55f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Glow brush size listener
        glowSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    drawView.setStrokeWidthSolid(progress);
                    circlePreview.setShow(true);
                    circlePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Blur listener for glow brush
        blurListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    circlePreview.setShow(true);
                    // Here the alpha slider sets the blur radius with the raw progress, while the
                    // preview still shows progress times 2.55 as alpha and the label shows the raw
                    // value.
                    drawView.setBlurRadiusLight(progress);
                    alphaText.setText(progress + "");
                    circlePreview.setAlphaPaint((int) (progress * 2.55f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };
    }


    /**
     * Loads every file in the chosen brush's asset folder as a bitmap and hands the list to
     * BrushView, then reapplies the current size slider value so the new stamps keep the same
     * size. position indexes brushNames, so it relies on adapter order matching the asset listing
     * order.
     */
    private void loadBrushBitmaps(BrushItem brushItem, int position) {
        brushAdapter.setSelectedPosition(position);
        List<Bitmap> list = new ArrayList<>();
        try {
            String[] children = getActivity().getAssets().list("brushes/" + brushNames[position]);
            for (int i = 0; i < children.length; i++) {
                BrushItem brushItem1 = new BrushItem(-1, "brushes/" + brushNames[position] + "/" + children[i]);
                Bitmap bitmap = BitmapUtils.loadSticker(getContext(), brushItem1.path, -1);
                list.add(bitmap);
            }

            drawView.setBitmaps(list);
            drawView.setSizeBitmap(sizeSeekBar.getProgress());
        } catch (IOException e) {
            // Directory not found or error reading assets
            e.printStackTrace();
        }
    }

    private void openColorPicker() {
        showColorPicker();
    }

    private static void onColorPicked(int color) {
    }

    /**
     * Creates the fragment with an empty arguments bundle; the bitmap and callback are supplied
     * afterwards through the setters.
     */
    public static BrushFragment newInstance() {
        BrushFragment fragment = new BrushFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    /**
     * Taller bitmap: scale by fitScale and shift by offsetX to center horizontally, e.g.
     * canvasHeight 1500 and a 1080x1800 bitmap give fitScale 0.833, width 900 and offsetX 90 on a
     * 1080-wide screen. Otherwise there is no scaling and offsetY centers vertically, e.g. a
     * 1200-high bitmap in 1500 gets offsetY 150.
     */
    private void updateMatrix() {
        matrix.reset();

        if (bitmapHeight > canvasHeight) {
            // Image taller than canvas: scale to fit
            matrix.postScale(fitScale, fitScale);
            matrix.postTranslate(offsetX, 0);
        } else {
            // Image fits: just center
            matrix.postTranslate(0, offsetY);
        }
    }


    /**
     * Stores alpha in its own preferences file; onDestroy writes 255 here.
     */
    private void saveAlpha(int alpha) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("alpha", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("alpha", alpha);
        editor.apply();
    }

    /**
     * Persists the eraser size so getSavedSize restores it the next time the eraser panel is
     * shown.
     */
    private void saveSize(int size) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("size", size);
        editor.apply();
    }

    /**
     * Same loading as loadBrushBitmaps for the first brush folder, but sizes come from
     * preferences: eraser stroke width from getSavedSize and stamp size from getSavedWidth.
     * Requires drawView, so initDrawView must precede setupBrushList.
     */
    private void loadDefaultBrush() {
        brushAdapter.setSelectedPosition(0);
        List<Bitmap> list = new ArrayList<>();
        try {
            String[] children = getActivity().getAssets().list("brushes/" + brushNames[0]);
            for (int i = 0; i < children.length; i++) {
                BrushItem brushItem = new BrushItem(-1, "brushes/" + brushNames[0] + "/" + children[i]);
                Bitmap bitmap = BitmapUtils.loadSticker(getContext(), brushItem.path, -1);
                list.add(bitmap);
            }
            drawView.setBitmaps(list);
            drawView.setStrokeWidth(getSavedSize());
            drawView.setSizeBitmap(getSavedWidth());
        } catch (IOException e) {
            // Directory not found or error reading assets
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brushes, container, false);


        // Order matters: views must be bound before anything touches them, listeners must exist
        // before BrushView and the colour adapter receive them, and BrushView must exist before
        // setupBrushList loads the default brush into it.
        bindViews(view);
        initListeners();
        initDrawView();
        setupColorAdapter();
        setupBrushList();
        setupButtons();

        // The no-brush path relies on the tab selections made in setupBrushList, so only the brush
        // case is configured here. These setProgress calls are not from the user, so the brush
        // listeners ignore them.
        if (hasBrushes) {
            drawView.setMode(1);
            sizeSeekBar.setOnSeekBarChangeListener(brushSizeListener);
            alphaSeekBar.setOnSeekBarChangeListener(brushAlphaListener);
            sizeText.setText(drawView.getSizeBitmap() + "");
            alphaText.setText(drawView.getAlphaPaint() + "");
            sizeSeekBar.setProgress(drawView.getSizeBitmap());
            alphaSeekBar.setProgress(drawView.getAlphaPaint());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored alpha to full opacity whenever the fragment is destroyed.
        saveAlpha(255);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The callback is cleared on detach, so closeEditor checks it for null before use.
        callback = null;
    }


    public void setupBrushList() {
        List<BrushItem> list = loadBrushItems();

        hasBrushes = list.size() > 0;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        brushRecycler.setLayoutManager(layoutManager);
        brushRecycler.setItemAnimator(new DefaultItemAnimator());

        if (hasBrushes) {
            // ===== HAS BRUSHES =====
            brushAdapter = new BrushAdapter(list, getContext(), R.layout.item_brush);
            brushAdapter.setShowLabels(false);

            brushAdapter.setOnItemClickListener((brushItem, position) -> {
                loadBrushBitmaps(brushItem, position);
            });

            brushRecycler.setAdapter(brushAdapter);
            // Applies the first brush folder so stamp mode has bitmaps as soon as the screen
            // opens.
            loadDefaultBrush();
            return;
        }

        // ===== NO BRUSHES CASE =====
        tabLayout.removeTabAt(0);

        // Select the first tab
        tabLayout.selectTab(tabLayout.getTabAt(0));

        // Then select the second tab
        tabLayout.getTabAt(1).select();
    }

    /**
     * Besides finding views, it restores the eraser slider from preferences before its listener is
     * attached, reads the screen size for initDrawView, styles the tabs and installs the tab,
     * eraser and layout listeners.
     */
    public void bindViews(View view) {
        canvasContainer = view.findViewById(R.id.linear_brushes);
        tabLayout = view.findViewById(R.id.tablayout_brushes);
        brushRecycler = view.findViewById(R.id.listBrushes);
        customBrushesLayout = view.findViewById(R.id.custom_brushes);
        eraserBrushesLayout = view.findViewById(R.id.eraser_brushes);
        backButton = view.findViewById(R.id.btnBack_brush);
        pipHeader = view.findViewById(R.id.pip_header_cut);
        sizeSeekBar = view.findViewById(R.id.sizeBitmap);
        eraserSeekBar = view.findViewById(R.id.sizeEraser);
        alphaSeekBar = view.findViewById(R.id.alphaBitmap);
        eraserText = view.findViewById(R.id.txtEraser);
        alphaText = view.findViewById(R.id.txtAlpha);
        sizeText = view.findViewById(R.id.txtSizeBitmap);
        // Set before the eraser listener is attached, so drawView, still null here, is not
        // touched.
        eraserText.setText(getSavedSize() + "");
        eraserSeekBar.setProgress(getSavedSize());
        saveButton = view.findViewById(R.id.btnSave_brush);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        ImageView circleImage = view.findViewById(R.id.imvCircle);
        colorItems = new ArrayList<>();

        circlePreview = view.findViewById(R.id.circleSize);
        circlePreview.setShow(false);


        FileUtil.styleTabLayout(tabLayout, getActivity());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Set Selected Icon & text color
                tab.setIcon(selectedIcons[getTabIndex(tab)]);
                setTabTextColor(tab, R.color.red_main);

                // Cases follow the logical index: 0 stamp brush, 1 eraser, 2 solid, 3 hard, 4
                // glow. Each drawing case sets the BrushView mode, points the shared RecyclerView
                // at brushes or colours, and rebinds the shared sliders before syncing them to the
                // BrushView's current values.
                switch (getTabIndex(tab)) {
                    case 0: // BRUSH
                        showBrushView();
                        if (drawView != null) {
                            drawView.setEraserMode(false);
                        }
                        // This case is only reached when brushes exist, since getTabIndex never
                        // yields 0 otherwise, so brushAdapter has been created.
                        brushRecycler.setAdapter(brushAdapter);
                        drawView.setMode(1);
                        sizeSeekBar.setOnSeekBarChangeListener(brushSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(brushAlphaListener);
                        sizeSeekBar.setProgress(drawView.getSizeBitmap());
                        sizeText.setText("" + drawView.getSizeBitmap());
                        alphaText.setText("" + drawView.getAlphaPaint());
                        break;
                    case 1: // ERASER
                        showEraserView();
                        // Only the eraser flag is set; setMode is not called, so the previous
                        // drawing mode number stays on the BrushView.
                        drawView.setEraserMode(true);
                        break;
                    case 2: // SOLID
                        showBrushView();
                        drawView.setMode(2);
                        drawView.setEraserMode(false);
                        brushRecycler.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(solidSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(solidAlphaListener);
                        sizeText.setText((int) drawView.getStrokeWidthSolid() + "");
                        alphaText.setText(drawView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) drawView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(drawView.getAlphaPaint());
                        break;
                    case 3: // HARD
                        showBrushView();
                        drawView.setMode(3);
                        drawView.setEraserMode(false);
                        brushRecycler.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(hardSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(hardAlphaListener);
                        sizeText.setText((int) drawView.getStrokeWidthSolid() + "");
                        alphaText.setText(drawView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) drawView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(drawView.getAlphaPaint());
                        break;
                    case 4: // GLOW
                        showBrushView();
                        drawView.setMode(4);
                        drawView.setEraserMode(false);
                        brushRecycler.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(glowSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(blurListener);
                        sizeText.setText((int) drawView.getStrokeWidthSolid() + "");
                        alphaText.setText(drawView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) drawView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(drawView.getAlphaPaint());
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Offset is 1 without brushes, matching the lowest index getTabIndex returns then.
                int offset = hasBrushes ? 0 : 1;
                if (getTabIndex(tab) >= offset) {
                    tab.setIcon(normalIcons[getTabIndex(tab)]);
                    setTabTextColor(tab, R.color.main_title_text);
                }
            }
        });


        TabStyler.apply(normalIcons, selectedIcons, tabLayout);

        // Runs before setupBrushList may remove the Brush tab, so all five tabs still exist here.
        tabLayout.getTabAt(0).setIcon(selectedIcons[0]); // Brush
        tabLayout.getTabAt(1).setIcon(normalIcons[1]);   // Eraser
        tabLayout.getTabAt(2).setIcon(normalIcons[2]);   // Solid
        tabLayout.getTabAt(3).setIcon(normalIcons[3]);   // Hard
        tabLayout.getTabAt(4).setIcon(normalIcons[4]);   // Glow


        // Not gated on fromUser, so programmatic changes such as showEraserView's setProgress also
        // set the stroke width and save the size.
        eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserText.setText(progress + "");
                drawView.setStrokeWidth(progress);
                saveSize(progress);
                if (firstEraser) {
                    firstEraser = false;
                }
                circlePreview.setShow(true);
                circlePreview.setSize(progress);
                circlePreview.setAlphaPaint(255);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        });


        // Header, list and tab heights are zero until layout, so the canvas fit is computed in the
        // first global layout callback; the listener stays registered and firstLayout skips later
        // passes.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    canvasHeight = screenHeight - pipHeader.getHeight() - brushRecycler.getHeight() - tabLayout.getHeight();
                    fitScale = (float) canvasHeight / bitmapHeight;
                    offsetX = (screenWidth - bitmapWidth * fitScale) / 2f;
                    // Half the leftover vertical space, equal to (canvasHeight - bitmapHeight) /
                    // 2; it is negative when the bitmap is taller, the case where updateMatrix
                    // uses offsetX instead.
                    offsetY = (screenHeight - pipHeader.getHeight() - brushRecycler.getHeight() - tabLayout.getHeight() - bitmapHeight) / 2f;
                    updateMatrix();
                    firstLayout = false;
                }
            }
        });
    }

    /**
     * Lets the host close the screen; does nothing once the callback has been cleared.
     */
    public void closeEditor() {
        if (callback != null) {
            callback.onBack();
        }
    }

    /**
     * Only tabs with a custom view holding a text1 TextView are recoloured; others are left as
     * they are.
     */
    private void setTabTextColor(TabLayout.Tab tab, int color) {
        View custom = tab.getCustomView();
        if (custom != null) {
            TextView tv = custom.findViewById(android.R.id.text1);
            if (tv != null) {
                tv.setTextColor(ContextCompat.getColor(getContext(), color));
            }
        }
    }


    /**
     * Host contract: onSave receives BrushView's source bitmap from the save button; onBack is
     * called from the back button and from closeEditor.
     */
    public interface BrushCallback {
        void onSave(Bitmap bitmap);

        void onBack();
    }

    /**
     * Must be called before the view is created; initDrawView scales and replaces this bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.brushBitmap = bitmap;
    }

    public void setCallback(BrushCallback brushCallback) {
        this.callback = brushCallback;
    }

    /**
     * Opens a flower-style colour wheel starting at white. Only OK applies the chosen colour to
     * BrushView; the selected tool mode does not change.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder
                .with(getContext())
                .setTitle("Choose color")
                .initialColor(0xFFFFFFFF)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(color -> {
                    // Live wheel changes go to onColorPicked, whose body is empty, so nothing
                    // changes on the canvas until OK.
                    onColorPicked(color);
                })
                .setPositiveButton("OK", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        drawView.setColor(selectedColor);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Shows the brush or colour list and the brush sliders, hides the eraser panel and clears
     * eraser mode; drawView must already exist.
     */
    public void showBrushView() {
        brushRecycler.setVisibility(View.VISIBLE);
        customBrushesLayout.setVisibility(View.VISIBLE);
        eraserBrushesLayout.setVisibility(View.INVISIBLE);
        drawView.setEraserMode(false);
    }

    /**
     * Reloads the saved eraser size into the label and slider each time the eraser panel is shown.
     */
    public void showEraserView() {
        eraserText.setText(getSavedSize() + "");
        eraserSeekBar.setProgress(getSavedSize());
        brushRecycler.setVisibility(View.INVISIBLE);
        customBrushesLayout.setVisibility(View.INVISIBLE);
        eraserBrushesLayout.setVisibility(View.VISIBLE);

    }
}
