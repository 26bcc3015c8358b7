/*
 * Lets the user pick overlay, frame, texture and beauty-filter effects for one source bitmap and
 * sends the composed preview to a host callback. onActivityCreated restores the Parameter from
 * saved state or arguments, then builds the paints, list adapters, flipper animations and starting
 * page. Overlay and texture picks update the shared Parameter and call startRender. startRender
 * runs one PreviewRenderTask at a time, which refills previewBitmap from the source, blends an
 * overlay or frame with filterPaint, draws a texture with overlayPaint and returns the result
 * through onResult. Beauty-list picks skip that task: they apply a FilterItem to a fresh copy of
 * the source and return it through onPreview. setSourceBitmap and setCallback must run before any
 * render or beauty pick, because sourceBitmap and callback are used without null checks.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beautylist.BeautyAdapter;
import app.cache.ThumbnailCache;
import catalog.FilterCatalog;
import filterchain.FilterItem;
import app.filter.FilterAdapter;
import listener.OnFilterClickListener;
import filterparam.FilterParam;
import selection.FilterSelection;
import utils.FileUtil;

import beauty.picshop.crown.heart.emoji.camera.R;

import com.google.android.material.tabs.TabLayout;
import com.photo.frame.async.MyAsyncTask;
import com.photo.frame.collageFunction.helper.Parameter;

import java.util.ArrayList;
import java.util.List;

public class FilterEffectFragment extends Fragment {

    /**
     * Shared by every instance; when true, onCreate calls AppResources.prepare before anything
     * else runs.
     */
    static boolean needsInit;
    private TabLayout filterTabs;
    private LinearLayout resetToggle;
    Activity activity;
    /**
     * Paint for blendOverlay, so it carries the overlay or frame blend mode. Its alpha comes from
     * the filter seek bar through setBeautyAlpha.
     */
    private Paint filterPaint;
    /**
     * Paint for applyOverlay, so it carries the texture blend mode. Its alpha comes from the
     * texture seek bar through setOverlayAlpha.
     */
    private Paint overlayPaint;
    private BeautyAdapter beautyListAdapter;
    Context context;
    FilterAdapter textureAdapter;
    FilterAdapter overlayAdapter;
    OnIndexSelectedListener indexListener;
    OnPreviewResultListener callback;
    /**
     * Live selection state that the adapters and render task read. savedParameter is the copy
     * taken in onMenuSelected that cancel restores.
     */
    public Parameter parameter;
    Parameter savedParameter;
    SeekBar filterSeekBar;
    SeekBar textureSeekBar;
    SeekBar beautySeekBar;
    private LinearLayout overlayContainer;
    private LinearLayout beautyContainer;
    private LinearLayout textureContainer;
    private RelativeLayout changeStyleLayout;
    /**
     * Never drawn into here; each render and each beauty pick starts again from these pixels.
     */
    private Bitmap sourceBitmap;
    /**
     * Output buffer that is reused across renders and handed to the callback as the same object
     * each time. When it is null, the next render allocates a fresh mutable copy of the source.
     */
    Bitmap previewBitmap;

    public static Paint  sepiaPaint;
    public static Paint grayPaint;
   private Button changeStyleButton;
   private boolean fitMode;
    Bitmap scratchBitmap;
    private ViewSwitcher pageSwitcher;
    Button[] buttons;
  private boolean navigationVisible;
    /**
     * Source dimensions, recorded by setSourceBitmap; the overlay and frame loaders compare them
     * with the decoded image to decide on a 90 degree rotation.
     */
    int bitmapWidth;
    int bitmapHeight;
    PreviewRenderTask renderTask;
   private boolean initializing;
    private int debounceMs;
    /**
     * rendering is true while a task is between onPreExecute and onPostExecute. renderPending
     * records that one more render was asked for meanwhile.
     */
    boolean rendering;
    boolean renderPending;
    AppResources.StartCallback startListener;
    AppResources.ReadyCallback readyListener;
    AppResources.FinishCallback finishListener;
   private boolean firstShow;
    ViewFlipper controlFlipper;
   private boolean secondaryOverlay;
   /**
    * Drawable id of the frame that renderTo draws instead of a list overlay while secondaryOverlay
    * is true.
    */
   private int overlayResId;
    EffectHost.OnStateListener stateListener;
   private Animation slideRightToLeftStart;
   private Animation slideRightToLeftExit;
   private Animation slideLeftToRightStart;
   private Animation slideLeftToRightExit;
    TextView currentLabel;
    /**
     * Page 2, the light page, is what onActivityCreated shows first. initializing stays true until
     * onActivityCreated ends, which keeps showPage from reporting to stateListener.
     */
    public FilterEffectFragment() {
        this.savedParameter = new Parameter();
        this.initializing = true;
        this.debounceMs = 1000;
        this.filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.firstShow = true;
        this.defaultPage = 2;
    }

    /**
     * Builds one adapter for textures and one for overlays, both showing thumbnails of
     * sourceBitmap. A click on item 0 hides all three alpha-slider containers; any other item
     * shows the matching one. It uses getView and the container fields, so it must run after
     * onCreateView, which is why onActivityCreated calls it.
     */
    private void initAdapters() {
        textureAdapter = new FilterAdapter(sourceBitmap, AppResources.textureDrawables, new FilterAdapter.ClickListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 0) {
                    FilterEffectFragment.this.beautyContainer.setVisibility(View.INVISIBLE);
                    FilterEffectFragment.this.overlayContainer.setVisibility(View.INVISIBLE);
                    FilterEffectFragment.this.textureContainer.setVisibility(View.INVISIBLE);
                } else {
                    FilterEffectFragment.this.textureContainer.setVisibility(View.VISIBLE);
                }
                // While AppResources.restricted is false, items past the adapter's limit are not
                // applied, and the finish listener is notified instead.
                if (!AppResources.restricted && index > FilterEffectFragment.this.textureAdapter.limit) {
                    FilterEffectFragment.this.notifyDone();
                } else {
                    FilterEffectFragment.this.syncSelections();
                }
            }
        }, R.color.main_bottom_menu_background, R.color.red_main, debounceMs, AppResources.isEnabled(activity), getContext(), 10);
        // Keeps parameter in step whenever the adapter moves its own selection, including the
        // selectItem calls made below and in syncAdapters.
        textureAdapter.setSelectionListener(new FilterAdapter.SelectionListener() {
            @Override
            public void onSelected(int index) {
                parameter.selectedTextureIndex = index;
            }
        });

        // Same flow as the texture adapter, but its selection feeds
        // parameter.selectedOverlayIndex, which renderTo uses to pick the overlay bitmap.
        overlayAdapter = new FilterAdapter(sourceBitmap, AppResources.overlayDrawables, new FilterAdapter.ClickListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 0) {
                    FilterEffectFragment.this.beautyContainer.setVisibility(View.INVISIBLE);
                    FilterEffectFragment.this.textureContainer.setVisibility(View.INVISIBLE);
                    FilterEffectFragment.this.overlayContainer.setVisibility(View.INVISIBLE);
                } else {
                    FilterEffectFragment.this.overlayContainer.setVisibility(View.VISIBLE);
                }
                // Same restricted-limit rule as the texture list, using the overlay adapter's own
                // limit.
                if (!AppResources.restricted && index > FilterEffectFragment.this.overlayAdapter.limit) {
                    FilterEffectFragment.this.notifyDone();
                } else {
                    FilterEffectFragment.this.syncSelections();

                }
            }
        }, R.color.main_bottom_menu_background, R.color.red_main, debounceMs, AppResources.isEnabled(activity), getContext(), 20);

        overlayAdapter.setSelectionListener(new FilterAdapter.SelectionListener() {
            @Override
            public void onSelected(int index) {
                parameter.selectedOverlayIndex = index;

            }
        });

        RecyclerView recyclerView = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(textureAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayRecyclerView = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        overlayRecyclerView.setLayoutManager(layoutManager2);
        overlayRecyclerView.setAdapter(overlayAdapter);
        overlayRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Re-selects the restored indexes so a Parameter from saved state or arguments shows up as
        // highlighted items.
        textureAdapter.selectItem(this.parameter.selectedTextureIndex);
        overlayAdapter.selectItem(this.parameter.selectedOverlayIndex);
    }

 /**
  * Static, so every instance shares these paints. They are rebuilt each time onActivityCreated runs.
  */
 public static void initPaints() {
        // Builds a paint from a fixed 4x5 color matrix; the last two rows pass alpha through
        // unchanged.
        FilterEffectFragment.sepiaPaint = new Paint();
        ColorMatrix sepia = new ColorMatrix(new float[]{0.393F, 0.769F, 0.189F, 0.0F, 0.0F, 0.349F, 0.686F, 0.168F, 0.0F, 0.0F, 0.272F, 0.534F, 0.131F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F});
       FilterEffectFragment.sepiaPaint.setColorFilter(new ColorMatrixColorFilter(sepia));
       // A ColorMatrix with saturation 0 turns every pixel into a gray level.
       FilterEffectFragment.grayPaint = new Paint();
        ColorMatrix gray = new ColorMatrix();
        gray.setSaturation(0.0F);
       FilterEffectFragment.grayPaint.setColorFilter(new ColorMatrixColorFilter(gray));
    }

    /**
     * Maps an overlay index to blendOverlay's blendMode argument: index 2 gives 2, which draws
     * with no xfermode, and every other index gives 1, which draws with SCREEN. For example, index
     * 5 gives 1.
     */
    static int blendModeFor(int index) {
        if (index == 2) {
            return 2;
        }
        return 1;
    }
    /**
     * Routed through onMenuSelected so the current Parameter is saved into savedParameter before
     * the reset, letting a later cancel bring it back.
     */
    private void onResetToggleClick(View v) {
        onMenuSelected(R.id.button_filter_reset);
    }
    public static FilterEffectFragment newInstance() {
        return new FilterEffectFragment();
    }
    int defaultPage;

    /**
     * Shows flipper page 5 and hides the fit/scale control, which only applies to overlays.
     * Position 0 is the inserted "None" entry and -1 means nothing is picked, so both hide every
     * alpha container.
     */
    private void showBeautyPanel() {
        changeStyleLayout.setVisibility(View.GONE);
        showPage(5);
        if (beautyListAdapter != null) {
            if (beautyListAdapter.getSelectedPosition() == 0 || beautyListAdapter.getSelectedPosition() == -1) {
                FilterEffectFragment.this.overlayContainer.setVisibility(View.INVISIBLE);
                FilterEffectFragment.this.beautyContainer.setVisibility(View.INVISIBLE);
                FilterEffectFragment.this.textureContainer.setVisibility(View.INVISIBLE);
            } else {
                FilterEffectFragment.this.beautyContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the button array once, on first use. Index 0 is light, 1 texture and 2 beauty filter,
     * and a negative index leaves the label unchanged.
     */
    private void setCurrentLabel(int index) {
        if (buttons == null) {
            buttons = new Button[3];
            buttons[0] = getView().findViewById(R.id.button_light);
            buttons[1] = getView().findViewById(R.id.button_texture);
            buttons[2] = getView().findViewById(R.id.button_beauty_filter);
        }

        if (index < 0) {
            return;
        }

        currentLabel.setText(buttons[index].getText());
    }

    /**
     * Tab positions map to panels in this order: 0 beauty, 1 texture, 2 light. Reselecting a tab
     * does nothing.
     */
    private void setupTabListener(TabLayout filterTabs) {
        filterTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        onMenuSelected(R.id.button_beauty_filter);
                        break;
                    case 1:
                        onMenuSelected(R.id.button_texture);
                        break;
                    case 2:
                        onMenuSelected(R.id.button_light);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Used on cancel. It copies the snapshot back only when isParameterReallyChanged reports a
     * difference, so a cancel with nothing changed starts no render.
     */
    private void applyIfChanged() {
        if (parameter.isParameterReallyChanged(savedParameter)) {
            this.parameter.set(savedParameter);
            textureAdapter.selectItem(parameter.selectedTextureIndex);
            overlayAdapter.selectItem(parameter.selectedOverlayIndex);
            startRender();
        }
    }

    /**
     * One render pass. onPreExecute sets rendering, doInBackground composes into previewBitmap,
     * and onPostExecute hands the bitmap to callback.onResult and replays at most one pending
     * request.
     */
    class PreviewRenderTask extends MyAsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            rendering = true;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Does no work once the fragment is detached, unless setForcePreview(true) was called.
            if (isAdded() || forcePreview) {
                if (previewBitmap == null) {
                    previewBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    // Reuses the existing buffer by drawing the source over it at the origin,
                    // which covers the previous result before effects are drawn again.
                    // setSourceBitmap clears previewBitmap, so the buffer is rebuilt whenever the
                    // source changes.
                    Canvas canvasPreview = new Canvas(previewBitmap);
                    canvasPreview.drawBitmap(sourceBitmap, 0, 0, new Paint());
                }
                // Checked again after the copy, because the fragment may have been detached during
                // it. In that case the task cancels itself and clears rendering.
                if (isAdded() || forcePreview) {
                    renderTo(previewBitmap);
                    return null;
                }
                cancel(true);
            }
            rendering = false;
            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            // rendering is cleared before the result is delivered, so a startRender called from
            // inside onResult sees the flag off. The task status is a separate check, covered by
            // the post below.
            rendering = false;
            if (isAdded() || forcePreview) {
                callback.onResult(previewBitmap);
            }
            if (renderPending) {
                renderPending = false;
                // Posted, because this task stays RUNNING until onPostExecute has returned.
                new Handler(Looper.getMainLooper()).post(FilterEffectFragment.this::startRender);
            }
        }


        /**
         * Draws the overlay layer (a list overlay, or the frame when secondaryOverlay is set) with
         * filterPaint first. It then draws the texture layer with overlayPaint on top.
         */
        void renderTo(Bitmap dst) {
            Bitmap overlay = null;
            if (secondaryOverlay) {
                overlay = loadBeautyBitmap(overlayResId);
            } else {
                overlay = loadOverlayBitmap(parameter.selectedOverlayIndex);
            }

            // Blending is skipped when no bitmap came back (overlay index 0 or the no-pattern
            // frame), when it is recycled, or on SDK 10 and below when the mode would be 0.
            if (overlay == null || overlay.isRecycled() || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && blendModeFor(overlayAdapter.getSelectedIndex()) == 0)) {
            } else {
                // The blend mode comes from parameter.selectedOverlayIndex even when a frame is
                // being drawn.
                blendOverlay(overlay, dst, blendModeFor(parameter.selectedOverlayIndex), fitMode);
            }

            applyOverlay(dst, parameter.selectedTextureIndex, false);
            Canvas canvasPreview = new Canvas(dst);
            canvasPreview.drawBitmap(dst, 0, 0, new Paint());
        }

    }

    /**
     * Draws texture number index stretched over mainBitmap with overlayPaint. Index 0 means no
     * texture, so nothing is drawn. finalDraw true decodes the texture at full resolution; false
     * uses the memory-based sample size.
     */
    @SuppressLint({"NewApi"})
    public void applyOverlay(Bitmap mainBitmap, int index, boolean finalDraw) {
        PorterDuff.Mode mode;
        if (index != 0 && (isAdded() || forcePreview)) {
            mode = PorterDuff.Mode.SCREEN;

            // AppResources.overlayTypes is read with the texture index, so it must stay parallel
            // to AppResources.textureDrawables. SCREEN is used when the type is neither
            // MODE_SINGLE nor MODE_MULTI. On SDK 10 and below MODE_MULTI falls back to MULTIPLY.
            if (AppResources.overlayTypes[index] == AppResources.MODE_SINGLE) {
                mode = PorterDuff.Mode.MULTIPLY;
            } else if (AppResources.overlayTypes[index] == AppResources.MODE_MULTI && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mode = PorterDuff.Mode.OVERLAY;
            } else if (AppResources.overlayTypes[index] == AppResources.MODE_MULTI && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mode = PorterDuff.Mode.MULTIPLY;
            }

            overlayPaint.setXfermode(new PorterDuffXfermode(mode));
            Matrix matrix = new Matrix();
            Bitmap overlayBitmap;
            if (!finalDraw) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Above 1.024E07 of available memory the texture is decoded at full size.
                // Otherwise inSampleSize 2 halves each side, so a 2000x1500 texture decodes as
                // 1000x750.
                options.inSampleSize = (AppResources.availableMemory() > 1.024E07) ? 1 : 2;
                overlayBitmap = BitmapFactory.decodeResource(this.activity.getResources(), AppResources.textureDrawables[index], options);
            } else {
                overlayBitmap = BitmapFactory.decodeResource(this.activity.getResources(), AppResources.textureDrawables[index]);
            }

            // Scales each axis independently, so the texture always covers the whole bitmap and
            // may be distorted. A 1200x800 target over a 600x600 texture gives scaleX 2.0 and
            // scaleY about 1.33.
            float scaleX = (float) mainBitmap.getWidth() / (float) overlayBitmap.getWidth();
            float scaleY = (float) mainBitmap.getHeight() / (float) overlayBitmap.getHeight();
            matrix.reset();
            Canvas canvas = new Canvas(mainBitmap);
            matrix.postScale(scaleX, scaleY);

            canvas.drawBitmap(overlayBitmap, matrix, this.overlayPaint);
            // The texture is decoded fresh on every call, so it is recycled here once drawn.
            if (mainBitmap != overlayBitmap) {
                overlayBitmap.recycle();
            }
        }

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // context and activity are the same host activity, taken from getActivity after
        // super.onAttach.
        this.context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Negative indexes give "Effect". Page 3 maps to button 1, page 2 to button 0 and page 5 to
     * button 2, as in showPage.
     * Needs setCurrentLabel to have run first.
     */
    public String getLabel(int index) {
        if (index < 0) {
            return "Effect";
        }

        if (index == 3) {
            index = 1;
        } else if (index == 2) {
            index = 0;
        } else if (index == 5) {
            index = 2;
        }
        // Any index other than 2, 3 or 5 is used directly as the button index, so only 0 to 2 are
        // valid here.
        return buttons[index].getText().toString();
    }

    /**
     * Returns null for the no-pattern frame, which makes renderTo skip the overlay step. Other
     * frames are decoded as ARGB_8888 with the memory-based sample size, converted if the decoder
     * picked another config, and rotated to match the source.
     */
    Bitmap loadBeautyBitmap(int resId) {
        Bitmap bitmap;
        if (resId == R.drawable.no_pattern_frame) {
            return null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = (AppResources.availableMemory() > 1.024E07) ? 1 : 2;

            bitmap = BitmapFactory.decodeResource(this.activity.getResources(), resId, options);
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (copy != bitmap) {
                    bitmap.recycle();
                }
                bitmap = copy;
            }

            // Rotate the frame so its orientation matches the source image
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Rotates only when one image is portrait and the other landscape. A 1200x800 frame
            // over an 800x1200 source becomes 800x1200; square images on either side never trigger
            // a rotation.
            if (this.bitmapHeight > this.bitmapWidth && height < width || this.bitmapHeight < this.bitmapWidth && height > width) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle();
                }

                bitmap = rotatedBitmap;
            }
            return bitmap;
        }

    }

    /**
     * Returns null for index 0 and for any index outside AppResources.overlayDrawables, which
     * makes renderTo skip the overlay. Otherwise it decodes, converts and rotates the same way as
     * loadBeautyBitmap.
     */
    Bitmap loadOverlayBitmap(int index) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = (AppResources.availableMemory() > 1.024E07) ? 1 : 2;
        if (index > 0 && index < AppResources.overlayDrawables.length) {
            bitmap = BitmapFactory.decodeResource(this.activity.getResources(), AppResources.overlayDrawables[index], options);
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (copy != bitmap) {
                    bitmap.recycle();
                }
                bitmap = copy;
            }

            // Rotate the overlay so its orientation matches the source image
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Same portrait/landscape rule as for frames: the overlay is turned 90 degrees only
            // when its orientation is opposite to the source's.
            if (this.bitmapHeight > this.bitmapWidth && height < width || this.bitmapHeight < this.bitmapWidth && height > width) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotatedBitmap;
            }

        }

        return bitmap;
    }

    public boolean isSecondaryOverlay() {
        return this.secondaryOverlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FilterEffectFragment.needsInit) {
            AppResources.prepare(getActivity());
        }

    }

    /**
     * Lets a host set the activity before the fragment is attached. If onActivityCreated finds
     * neither saved state nor arguments, it keeps the Parameter created here.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.parameter = new Parameter();
    }

    public void setFreeMode(boolean b) {
        // Writes a static flag, so the setting reaches every instance. When it is true, the
        // adapters' click handlers apply items past their limit instead of calling notifyDone.
        AppResources.restricted = b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getResources().getDimension(R.dimen.thumb_save_size);
        View view = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);

        LinearLayout navigationLayout = view.findViewById(R.id.ll_fragment_effect_navigation);
        // Read only here, so setNavigationVisible has to be called before the view is created.
        if (this.navigationVisible) {
            navigationLayout.setVisibility(View.VISIBLE);
        } else {
            navigationLayout.setVisibility(View.GONE);
        }

        changeStyleButton = view.findViewById(R.id.btn_filter_change_style);
        changeStyleLayout = view.findViewById(R.id.rlt_filter_change_style);
        filterTabs = view.findViewById(R.id.tabLayoutFilter);

        FileUtil.styleTabLayout(filterTabs, this.context);
        setupTabListener(filterTabs);

        resetToggle = view.findViewById(R.id.btn_toggle_reset);
        resetToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onResetToggleClick(v);
            }
        });

        filterSeekBar = view.findViewById(R.id.skb_filter_transparent);
        beautySeekBar = view.findViewById(R.id.beauty_filter_transparent);
        textureSeekBar = view.findViewById(R.id.texture_filter_transparent);
        overlayContainer = view.findViewById(R.id.llOverlay);
        beautyContainer = view.findViewById(R.id.llBeauty);
        textureContainer = view.findViewById(R.id.llTexture);
        FileUtil.tintSeekBar(this.activity, this.filterSeekBar);
        // Despite its id, this bar drives setBeautyAlpha, which sets filterPaint alpha and so the
        // overlay or frame strength. Every change triggers a full re-render.
        this.filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBeautyAlpha(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Throttle re-rendering while the thumb is being dragged
                if (System.currentTimeMillis() - lastSeekTime > 350) {
                    lastSeekTime = System.currentTimeMillis();
                    setBeautyAlpha(seekBar.getProgress());
                }
            }
        });

        // Button text follows fitMode, which the change-style action toggles.
        changeStyleButton.setText(this.fitMode ? "Fit" : "Scale");
        FileUtil.tintSeekBar(this.activity, this.textureSeekBar);
        // Drives setOverlayAlpha, which sets overlayPaint alpha and so the texture strength. Drag
        // updates are throttled to 400 ms.
        this.textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (System.currentTimeMillis() - lastSeekTime > 400) {
                    lastSeekTime = System.currentTimeMillis();
                    setOverlayAlpha(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOverlayAlpha(seekBar.getProgress());
            }
        });

        FileUtil.tintSeekBar(this.activity, this.beautySeekBar);
        // Does not re-render. It fades the current previewBitmap through applyAlpha and sends the
        // copy to onPreview.
        this.beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.onPreview(applyAlpha(previewBitmap, seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (System.currentTimeMillis() - lastSeekTime > 350) {
                    lastSeekTime = System.currentTimeMillis();
                    callback.onPreview(applyAlpha(previewBitmap, progress));
                }
            }
        });
        // All alpha containers start hidden; a pick other than item 0 shows the matching one.
        overlayContainer.setVisibility(View.INVISIBLE);
        beautyContainer.setVisibility(View.INVISIBLE);
        textureContainer.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Returns a new, fully transparent ARGB_8888 bitmap of the same size with param drawn on it at
     * the given alpha (0 to 255). Alpha 128 gives about half opacity; param itself is left
     * unchanged.
     */
    public Bitmap applyAlpha(Bitmap param, int alpha) {
        Bitmap result = Bitmap.createBitmap(param.getWidth(), param.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAlpha(alpha);

        canvas.drawBitmap(param, 0, 0, paint);

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private long lastSeekTime;

    /**
     * Every action except cancel first snapshots the live Parameter into savedParameter and puts
     * the beauty bar back to fully opaque. Cancel restores that snapshot through applyIfChanged.
     */
    public void onMenuSelected(int actionId) {
        if (actionId != R.id.button_lib_cancel) {
            this.savedParameter.set(this.parameter);
            beautySeekBar.setProgress(255);
        }

        if (actionId == R.id.button_light) {
            // Only the light page shows the fit/scale control, because only blendOverlay reads
            // fitMode.
            changeStyleLayout.setVisibility(View.VISIBLE);
            showPage(2);
            if (overlayAdapter != null) {
                if (overlayAdapter.getSelectedIndex() == 0) {
                    overlayContainer.setVisibility(View.INVISIBLE);
                    beautyContainer.setVisibility(View.INVISIBLE);
                    textureContainer.setVisibility(View.INVISIBLE);
                } else {
                    overlayContainer.setVisibility(View.VISIBLE);
                }
            }
            this.firstShow = false;
        } else if (actionId == R.id.button_texture) {
            changeStyleLayout.setVisibility(View.GONE);
            showPage(3);
            if (textureAdapter != null) {
                if (textureAdapter.getSelectedIndex() == 0) {
                    overlayContainer.setVisibility(View.INVISIBLE);
                    beautyContainer.setVisibility(View.INVISIBLE);
                    textureContainer.setVisibility(View.INVISIBLE);
                } else {
                    textureContainer.setVisibility(View.VISIBLE);
                }
            }
        } else if (actionId == R.id.button_beauty_filter) {
            showBeautyPanel();
        } else if (actionId == R.id.button_filter_reset) {
            // The snapshot above was taken before this reset, so a following cancel undoes it.
            this.resetParameter();
            beautySeekBar.setProgress(255);
        } else if (actionId == R.id.button_lib_cancel) {
            this.applyIfChanged();
            // Cancel and ok both switch pageSwitcher to child 1; only cancel restores the
            // snapshot.
            pageSwitcher.setDisplayedChild(1);
        } else if (actionId == R.id.button_lib_ok) {
            pageSwitcher.setDisplayedChild(1);
        } else if (actionId == R.id.btn_filter_change_style) {
            if (this.fitMode) {
                this.fitMode = false;
                this.changeStyleButton.setText("Scale");
            } else {
                this.fitMode = true;
                this.changeStyleButton.setText("Fit");
            }
            // Toggling fit mode changes only how blendOverlay scales the overlay, so a full
            // refresh is enough to show it.
            this.refreshAll();
        }
    }

    /**
     * Clears the selections and re-renders. resetAll below clears and re-syncs the adapters
     * without rendering.
     */
    void resetParameter() {
        this.parameter.reset();
        this.refreshAll();
    }

    void resetAll() {
        this.parameter.reset();
        this.syncAdapters();
        this.refreshTextures();
    }

    /**
     * refreshTextures does nothing, so this amounts to re-selecting the adapters from parameter
     * and then starting a render.
     */
    void refreshAll() {
        this.refreshTextures();
        this.syncAdapters();
        this.startRender();
    }

    public void setIndexListener(OnIndexSelectedListener listener) {
        this.indexListener = listener;
    }

    /**
     * Clears previewBitmap so the next render copies the new source at its own size. Dimensions
     * are captured now for the rotation checks in the bitmap loaders.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.bitmapWidth = this.sourceBitmap.getWidth();
        this.bitmapHeight = this.sourceBitmap.getHeight();
        this.previewBitmap = null;
    }

    public void replaceSource(Bitmap bitmap) {
        this.setSourceBitmap(bitmap);
        // Also drops the scratch bitmap, recycling it only if it is still live.
        if (this.scratchBitmap != null && !this.scratchBitmap.isRecycled()) {
            this.scratchBitmap.recycle();
        }
        this.scratchBitmap = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setCallback(OnPreviewResultListener callback) {
        this.callback = callback;
    }

    /**
     * When true, render work and texture drawing go ahead even while the fragment is not added.
     */
    private boolean forcePreview;

    public void setForcePreview(boolean force) {
        this.forcePreview = force;
    }

    public void setNoOpListener(EffectHost.OnChangeListener listener) {
    }

    public void setStateListener(EffectHost.OnStateListener listener) {
        this.stateListener = listener;
    }

    public void setSecondaryOverlay(boolean secondaryOverlay) {
        this.secondaryOverlay = secondaryOverlay;
    }

    /**
     * Switches renderTo to drawing the given frame instead of the selected list overlay. No render
     * starts until the next startRender.
     */
    public void setSecondaryOverlayIndex(boolean secondaryOverlay, int overlayResId) {
        this.secondaryOverlay = secondaryOverlay;
        this.overlayResId = overlayResId;
    }

    /**
     * Saved under the same key that onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(this.getString(R.string.effect_parameter_bundle_name), this.parameter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies values into the existing Parameter, which must already exist from attachActivity or
     * onActivityCreated, and then re-renders.
     */
    public void setParameter(Parameter parameter) {
        this.parameter.set(parameter);
        this.refreshAll();
    }

    void refreshTextures() {
        return;
    }

    /**
     * Pushes parameter into the adapters. Each selectItem also writes back through the selection
     * listeners, so the two stay in agreement.
     */
    void syncAdapters() {
        if (this.textureAdapter != null) {
            this.textureAdapter.selectItem(this.parameter.selectedTextureIndex);
        }
        if (this.overlayAdapter != null) {
            this.overlayAdapter.selectItem(this.parameter.selectedOverlayIndex);
        }
    }

    // Flipper pages: 2 = light, 3 = texture, 5 = beauty filter
    void showPage(int page) {
        // Page changes during onActivityCreated are not reported, because initializing is still
        // true then.
        if (!this.initializing && this.stateListener != null) {
            this.stateListener.onState(page);
        }
        // Switches pageSwitcher to child 0; cancel and ok switch it back to child 1.
        this.pageSwitcher.setDisplayedChild(0);
        // The flipper's current child decides the slide direction, and asking for the page already
        // shown returns without animating.
        int index = this.controlFlipper.getDisplayedChild();

        if (page == 0) {
            this.setCurrentLabel(0);
            if (index == 0) return;
            this.controlFlipper.setInAnimation(this.slideRightToLeftStart);
            this.controlFlipper.setOutAnimation(this.slideLeftToRightExit);
            this.controlFlipper.setDisplayedChild(0);
        }

        if (page == 1) {
            this.setCurrentLabel(1);
            if (index == 1) return;
            if (index == 0) {
                this.controlFlipper.setInAnimation(this.slideLeftToRightStart);
                this.controlFlipper.setOutAnimation(this.slideRightToLeftExit);
            } else {
                this.controlFlipper.setInAnimation(this.slideRightToLeftStart);
                this.controlFlipper.setOutAnimation(this.slideLeftToRightExit);
            }
            this.controlFlipper.setDisplayedChild(1);
        }

        if (page == 2) {
            this.setCurrentLabel(0);

            if (index == 2) {
                return;
            }

            // Coming from a higher child uses the left-to-right slides; from a lower child the
            // animations last set on the flipper are reused.
            if (index > 2) {
                this.controlFlipper.setInAnimation(this.slideLeftToRightStart);
                this.controlFlipper.setOutAnimation(this.slideLeftToRightExit);
            }

            this.controlFlipper.setDisplayedChild(2);
        }

        if (page == 3) {
            this.setCurrentLabel(1);
            if (index == 3) return;
            if (index > 3) {
                controlFlipper.setInAnimation(slideLeftToRightStart);
                controlFlipper.setOutAnimation(slideLeftToRightExit);
            } else if (index < 3) {
                controlFlipper.setInAnimation(slideRightToLeftStart);
                controlFlipper.setOutAnimation(slideRightToLeftExit);
            }
            controlFlipper.setDisplayedChild(3);
        }

        if (page == 5) {
            this.setCurrentLabel(2);
            if (index == 5) {
                return;
            }

            if (index > 5) {
                this.controlFlipper.setInAnimation(this.slideLeftToRightStart);
                this.controlFlipper.setOutAnimation(this.slideLeftToRightExit);
            } else if (index < 5) {
                this.controlFlipper.setInAnimation(this.slideRightToLeftStart);
                this.controlFlipper.setOutAnimation(this.slideRightToLeftExit);
            }

            this.controlFlipper.setDisplayedChild(5);
        }

        // All of these pages share flipper child 4; it animates only when child 4 is not already
        // shown.
        if (page == 4 || page == 6 || page == 7 || page == 8 || page == 9 || page == 10 || page == 11 || page == 12) {
            this.setCurrentLabel(page);
            if (index != 4) {
                this.controlFlipper.setInAnimation(this.slideLeftToRightStart);
                this.controlFlipper.setOutAnimation(this.slideRightToLeftExit);
                this.controlFlipper.setDisplayedChild(4);
            }
        }

    }
    /**
     * filterPaint alpha affects the overlay or frame layer drawn in blendOverlay, not the texture.
     */
    public void setBeautyAlpha(int alpha) {
        this.filterPaint.setAlpha(alpha);
        this.refreshAll();
    }

    /**
     * overlayPaint alpha affects the texture layer drawn in applyOverlay.
     */
    public void setOverlayAlpha(int alpha) {
        this.overlayPaint.setAlpha(alpha);
        this.refreshAll();
    }

    public void setNavigationVisible(boolean visible) {
        navigationVisible = visible;
    }

    /**
     * Called when a restricted item past an adapter's limit is clicked; does nothing if no finish
     * listener is set.
     */
    void notifyDone() {
        if (this.finishListener != null) {
            this.finishListener.onAction();
        }

    }

    /**
     * Changes only the thumbnail source in both adapters; sourceBitmap and the rendered preview
     * stay as they are.
     */
    public void updatePreview(Bitmap bitmap) {
        if (this.overlayAdapter != null) {
            this.overlayAdapter.setSourceBitmap(bitmap);
        }
        if (this.textureAdapter != null) {
            this.textureAdapter.setSourceBitmap(bitmap);
        }
    }

    /**
     * Reads the adapters' current selection into parameter and renders, so the preview always
     * follows what the lists show.
     */
    void syncSelections() {
        if (this.textureAdapter != null) {
            this.parameter.selectedTextureIndex = this.textureAdapter.getSelectedIndex();
        }
        if (this.overlayAdapter != null) {
            this.parameter.selectedOverlayIndex = this.overlayAdapter.getSelectedIndex();
        }
        this.startRender();
    }

    /**
     * beautyIndex is the beauty-list position minus one, so position 3 gives catalog entry 2 and
     * the "None" row gives -1, which sends the untouched source. Nothing happens while an overlay
     * or texture is selected, or for anything below -1.
     */
    public void applyBeauty(final int beautyIndex, Parameter param) {

        if (beautyIndex < -1) {
            return;
        }

        if (param.selectedOverlayIndex != 0 || param.selectedTextureIndex != 0) {
            return;
        }

        if (beautyIndex == -1) {
            callback.onPreview(sourceBitmap);
            return;
        }

        // Reuses previewBitmap when it exists, so the filter is applied to the last render's
        // buffer rather than to a fresh copy.
        if (previewBitmap == null) {
            previewBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        FilterItem item = FilterCatalog.getFilters(context).get(beautyIndex);
        Bitmap beautifulBitmap = item.applyTo(previewBitmap);
        callback.onPreview(beautifulBitmap);
        return;
    }

    /**
     * blendMode 0 draws with OVERLAY, 2 draws with no xfermode (the paint's default source-over),
     * and anything else draws with SCREEN. Fit mode stretches each axis; otherwise one scale
     * covers the whole target and the overlay is cropped at the right or bottom.
     */
    @SuppressLint({"NewApi"})
    public void blendOverlay(Bitmap overlay, Bitmap dst, int blendMode, boolean fitMode) {
        filterPaint.setFilterBitmap(true);
        PorterDuff.Mode mode;
        PorterDuffXfermode xfermode;
        PorterDuff.Mode defaultMode = PorterDuff.Mode.SCREEN;

        if (blendMode == 0) {
            defaultMode = PorterDuff.Mode.OVERLAY;
        }

        mode = defaultMode;
        xfermode = new PorterDuffXfermode(mode);

        if (blendMode == 2) {
            xfermode = null;
        }

        this.filterPaint.setXfermode(xfermode);
        Matrix matrix = new Matrix();

        float scaleX = (float) dst.getWidth() / (float) overlay.getWidth();
        float scaleY = (float) dst.getHeight() / (float) overlay.getHeight();
        matrix.reset();

        Canvas canvas = new Canvas(dst);
        if (fitMode) {
            matrix.postScale(scaleX, scaleY);
        } else {
            // Taking the larger ratio covers the whole target. For example, a 1000x500 target and
            // a 500x500 overlay give scaleX 2 and scaleY 1; scale mode uses 2, so the overlay
            // becomes 1000x1000 and its lower half falls outside.
            float scale = Math.max(scaleX, scaleY);
            matrix.postScale(scale, scale);
        }

        canvas.drawBitmap(overlay, matrix, this.filterPaint);
    }

    public void loadBeautyList(final Bitmap source) {
        // A plain Handler posts to the calling thread's looper, so the list is built after the
        // current message has finished.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                List<FilterItem> beautyItems = FilterCatalog.getFilters(context);

                FilterItem none = new FilterItem();
                none.setName("None");
                none.setParam(new FilterParam(0));

                // A "None" entry with FilterParam(0) goes first, so list positions are one ahead
                // of catalog indexes.
                beautyItems.add(0, none);

                // ThumbnailCache is filled statically, so it is cleared before this source's
                // selections are added.
                ThumbnailCache.reset();

                if (beautyItems.size() > 0) {
                    List<FilterItem> clone = new ArrayList<>(beautyItems);

                    for (FilterItem item : clone) {
                        FilterSelection selection = new FilterSelection();

                        selection.bitmap = source;
                        selection.filter = item;

                        ThumbnailCache.add(selection);
                    }

                    List<FilterSelection> filterSelections = ThumbnailCache.createThumbnails(context);

                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                    RecyclerView recyclerView = getView().findViewById(R.id.beauty_RecyclerView);
                    recyclerView.setLayoutManager(layoutManager);

                    OnFilterClickListener listener = new OnFilterClickListener() {
                        @Override
                        public void onFilterClick(FilterSelection selection, final FilterItem item, int i) {
                            if (i == 0) {
                                beautyContainer.setVisibility(View.INVISIBLE);
                                overlayContainer.setVisibility(View.INVISIBLE);
                                textureContainer.setVisibility(View.INVISIBLE);
                            } else {
                                beautyContainer.setVisibility(View.VISIBLE);
                                // A beauty filter only shows with no overlay and no texture
                                // (applyBeauty has the same rule), so both are cleared here and in
                                // the adapters.
                                parameter.selectedOverlayIndex = 0;
                                parameter.selectedTextureIndex = 0;
                                textureAdapter.selectItem(0);
                                overlayAdapter.selectItem(parameter.selectedOverlayIndex);
                            }

                            beautySeekBar.setProgress(255);

                            // Each pick starts from a fresh copy of the source, so filters never
                            // stack on one another.
                            previewBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            Bitmap beautifulBitmap = item.applyTo(previewBitmap);
                            callback.onPreview(beautifulBitmap);
                            if (indexListener != null) {
                                // Listeners get the catalog index: 0 becomes -1 for "None", and
                                // position 3 becomes 2.
                                indexListener.onSelected(i - 1);
                            }
                        }
                    };

                    beautyListAdapter = new BeautyAdapter(
                            filterSelections,
                            context,
                            listener
                    );

                    recyclerView.setAdapter(beautyListAdapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    if (beautyListAdapter != null) {
                        beautyListAdapter.setSelectedPosition(beautyListAdapter.getSelectedPosition());
                        // Reapplies the current pick after the list is rebuilt. With nothing
                        // selected the position is -1, so applyBeauty gets -2 and returns at once.
                        applyBeauty(beautyListAdapter.getSelectedPosition() - 1, parameter);
                    }
                    beautyListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The Parameter must be restored before initAdapters, which selects items from it. A
        // missing parcelable leaves null, which is replaced by a new Parameter.
        if (savedInstanceState == null) {
            if (this.getArguments() != null) {
                this.parameter = this.getArguments().getParcelable(this.getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            this.parameter = savedInstanceState.getParcelable(this.getString(R.string.effect_parameter_bundle_name));
        }

        if (this.parameter == null) {
            this.parameter = new Parameter();
        }
        this.context = this.getActivity();
        this.activity = this.getActivity();
        FilterEffectFragment.initPaints();
        this.initAdapters();
        this.pageSwitcher = this.getView().findViewById(R.id.viewswitcher);
        this.controlFlipper = this.getView().findViewById(R.id.control_container);
        // The animations must be loaded before showPage, which assigns them to the flipper.
        this.slideRightToLeftStart = AnimationUtils.loadAnimation(this.activity, R.anim.slide_right_to_left_for_start);
        this.slideRightToLeftExit = AnimationUtils.loadAnimation(this.activity, R.anim.slide_right_to_left_for_exit);
        this.slideLeftToRightStart = AnimationUtils.loadAnimation(this.activity, R.anim.slide_left_to_right_for_start);
        this.slideLeftToRightExit = AnimationUtils.loadAnimation(this.activity, R.anim.slide_left_to_right_for_exit);
        this.currentLabel = this.getView().findViewById(R.id.lib_current_adjustmen_label);
        // Runs while initializing is still true, so stateListener hears nothing about the starting
        // page.
        this.showPage(this.defaultPage);
        this.pageSwitcher.setDisplayedChild(1);
        this.setCurrentLabel(this.defaultPage);
        if (this.startListener != null) {
            this.startListener.onAction();
        }

        if (this.readyListener != null) {
            this.readyListener.onAction();
        }
        // Ends on the beauty page (5), after the start and ready listeners have run.
        showBeautyPanel();

        // From here on, page changes are reported to stateListener.
        this.initializing = false;
    }

    public void startRender() {
        // Only one render task runs at a time. A request that arrives while a task is RUNNING is
        // kept and run once that task has finished, and any exception from execute is swallowed.
        if (this.renderTask == null || this.renderTask.getStatus() != MyAsyncTask.Status.RUNNING) {
            renderTask = new PreviewRenderTask();
            try {
                renderTask.execute();
            } catch (Exception ignored) {
            }
        } else {
            // One flag, not a queue: any number of requests during a run lead to one more render,
            // which reads the latest Parameter.
            this.renderPending = true;
        }

    }

    /**
     * onResult receives the full render from PreviewRenderTask; onPreview receives beauty-filter
     * results and alpha-faded copies.
     */
    public interface OnPreviewResultListener {
        void onResult(Bitmap bitmap);

        void onPreview(Bitmap bitmap);
    }

    /**
     * Receives the beauty-list position minus one, so -1 stands for "None".
     */
    public interface OnIndexSelectedListener {
        void onSelected(int index);
    }
}
