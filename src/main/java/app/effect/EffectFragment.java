/*
 * Hosts a blur-effect editor: a full-size MotionBlurView shows the source bitmap, and three
 * thumbnail buttons pick mode 0, 1 or 2, each paired with its own panel of seek bars. onCreateView
 * finds the widgets, attaches listeners, builds the main view, schedules quarter-size previews of
 * the three modes and then pushes default slider values into the view. Every seek bar maps its
 * 0..100 progress through progressToRange or progressToFraction. All sliders share one
 * lastSeekTime throttle, so a drag updates the view at most about once per 250 ms, and the final
 * value is always applied on release. Callers must set the source bitmap before the view is
 * created and set the callback before back or save is tapped; save hands the rendered bitmap to
 * that callback, and the eraser button hands both bitmaps to the hosting activity.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import beauty.picshop.crown.heart.emoji.camera.R;

import com.makeramen.roundedimageview.RoundedImageView;

import crown.heart.emoji.camera.policy.connection.program.MotionBlurView;
import crown.heart.emoji.camera.tools.trailing.high.FrameEditorActivity;

import matrix.MatrixUtil;
import callback.EffectCallback;

public class EffectFragment extends Fragment {
    SeekBar distanceFocalSeek;
    SeekBar fadeFocalSeek;
    SeekBar hardnessFocalSeek;
    SeekBar sizeFocalSeek;
    SeekBar motionAngleSeek;
    SeekBar motionFadeSeek;
    SeekBar motionSeek;
    SeekBar radialFadeSeek;
    SeekBar radialSeek;
    /**
     * Set through setSourceBitmap before onCreateView; setupEffectView and showPreviews read its
     * width and height, so a null here fails during view creation.
     */
    Bitmap sourceBitmap;
    /**
     * Created in setupEffectView, which runs after bindListeners; the listeners only dereference
     * it when they fire, but resetDefaults must come after it is created.
     */
    MotionBlurView effectView;
    ImageButton backButton;
    ImageButton eraserButton;
    LinearLayout focalOption;
    LinearLayout motionOption;
    RoundedImageView focalMask;
    RoundedImageView motionMask;
    RoundedImageView motionImage;
    RoundedImageView focalImage;
    RoundedImageView radiusImage;
    RoundedImageView radialMask;
    LinearLayout radialOption;
    RelativeLayout effectContainer;
    /**
     * Set through setListener; onSaveClicked and closeEditor call it without a null check, so it
     * must be set before those buttons are used.
     */
    EffectCallback listener;
    /**
     * Created in onCreateView on the thread that runs it, so posted preview work runs later on
     * that thread's looper, after onCreateView returns.
     */
    Handler handler;
    ImageButton saveButton;
    TextView distanceFocalValue;
    TextView sizeFocalValue;
    TextView hardnessValue;
    TextView fadeValue;
    TextView motionValue;
    TextView motionAngleValue;
    TextView motionFadeValue;
    TextView radialValue;
    TextView radialFadeValue;

    // Used to throttle effect updates while a seek bar is being dragged
    private long lastSeekTime = 0;

    /**
     * The upper bound is read from the view on every update, so the mapping follows the current
     * motion distance; if getDistanceMotion returned 40, progress 50 would give 50 * 20 / 100 =
     * 10.
     */
    private void bindMotionAngleSeek() {
        motionAngleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionAngleValue.setText("" + progress);
                // The label is set before the throttle check, so the number tracks the thumb even
                // when the view update is skipped; with lastSeekTime 1000 and now 1200, the gap of
                // 200 is at most 250 and the method returns early.
                if (System.currentTimeMillis() - lastSeekTime <= 250) {
                    return;
                }
                lastSeekTime = System.currentTimeMillis();

                if (fromUser) {
                    effectView.setAngleMotion(progressToRange(progress, 0, effectView.getDistanceMotion() / 2f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stamping the time when touch starts makes view updates skip the first 250 ms of
                // a drag.
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release always applies the final position, so a value the throttle dropped is
                // not lost.
                int progress = seekBar.getProgress();
                effectView.setAngleMotion(progressToRange(progress, 0, effectView.getDistanceMotion() / 2f));
                motionAngleValue.setText("" + progress);
            }
        });
    }

    /**
     * Builds one quarter-size blur view and renders it once per mode into the three thumbnails.
     * The work is posted to handler, so it runs after onCreateView finishes, while the mask change
     * below happens immediately.
     */
    private void showPreviews() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Integer division: a 1080 x 1920 source gives a 270 x 480 preview, and a side
                // under 4 pixels gives 0, which Bitmap.createScaledBitmap rejects with an
                // exception.
                final Bitmap previewBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 4, sourceBitmap.getHeight() / 4, false);
                final MotionBlurView blurView = new MotionBlurView(getContext(), previewBitmap, previewBitmap.getWidth(), previewBitmap.getHeight());
                // An identity matrix is used here rather than the fit matrix built for the main
                // view.
                blurView.setMatrixSetup(new Matrix());

                blurView.setModeView(0);
                // Each preview uses progress 50; here that is 50 * 0.002 / 100 = 0.001.
                blurView.setBlurFocal(progressToRange(50, 0.0f, 0.002f));
                blurView.invalidate();
                focalImage.setImageBitmap(blurView.getBitmap());

                blurView.setModeView(1);
                // Progress 50 maps to 0.5 for the first argument, and the raw 50 is passed as the
                // second, the same pairing the motion slider uses.
                blurView.setMotionBlur(progressToFraction(50, 0, 1), 50);
                blurView.invalidate();
                motionImage.setImageBitmap(blurView.getBitmap());

                blurView.setModeView(2);
                // 50 * 0.1 / 100 = 0.05.
                blurView.setValueBlurRadius(progressToRange(50, 0.0f, 0.1f));
                blurView.invalidate();
                radiusImage.setImageBitmap(blurView.getBitmap());
            }
        });

        // Highlights the focal thumbnail as the starting selection.
        hideMasks();
        focalMask.setVisibility(View.VISIBLE);
    }

    /**
     * Clears all three selection highlights; showPreviews and each mode handler call this before
     * showing a single one.
     */
    private void hideMasks() {
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts every slider and its label into a starting state, and pushes most of those values into
     * the view. Because bindListeners already ran, each setProgress also fires that slider's
     * onProgressChanged. Most of those listeners ignore non-user changes, so the effect values are
     * applied here directly.
     */
    private void resetDefaults() {
        motionSeek.setProgress(25);
        // Progress 25 gives 0.25 for the first argument and the raw 25 for the second.
        effectView.setMotionBlur(progressToFraction(25, 0.0f, 1.0f), 25);
        motionValue.setText("25");

        int motionFadeDefault = 70;
        motionFadeSeek.setProgress(motionFadeDefault);
        motionFadeValue.setText("70");

        motionAngleSeek.setProgress(0);
        // Progress 0 gives angle 0 whatever the motion distance is.
        effectView.setAngleMotion(progressToRange(0, 0.0f, effectView.getDistanceMotion() / 2.0f));
        motionAngleValue.setText("0");

        int radialDefault = 50;
        radialSeek.setProgress(radialDefault);
        effectView.setValueBlurRadius(progressToRange(radialDefault, 0.0f, 0.1f));
        radialValue.setText("50");

        int radialFadeDefault = 70;
        radialFadeSeek.setProgress(radialFadeDefault);
        radialFadeValue.setText("70");

        int distanceFocalDefault = 25;
        distanceFocalSeek.setProgress(distanceFocalDefault);
        effectView.setBlurFocal(progressToRange(distanceFocalDefault, 0.0f, 0.002f));
        distanceFocalValue.setText("25");

        int fadeFocalDefault = 70;
        fadeFocalSeek.setProgress(fadeFocalDefault);
        // 70 maps to 70 * 255 / 100 = 178.5.
        effectView.setFadeFocal(progressToRange(fadeFocalDefault, 0.0f, 255));
        fadeValue.setText("70");

        sizeFocalSeek.setProgress(25);
        // 25 maps to 25 * 299 / 100 + 1 = 75.75.
        effectView.setSizeFocal(progressToRange(25, 1, 300));
        sizeFocalValue.setText("25");

        hardnessFocalSeek.setProgress(25);
        // With range 0..100 the value passes through unchanged, so 25 gives 25.0.
        effectView.setHardness(progressToRange(25, 0, 100));
        hardnessValue.setText("25");
    }

    /**
     * Builds the full-size view from the source bitmap. It adds the view to the container with a
     * matrix computed for the screen width and the height left after reserving 156 dp.
     */
    private void setupEffectView() {
        effectView = new MotionBlurView(getContext(), sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int viewWidth = getResources().getDisplayMetrics().widthPixels;
        // A 2400 px tall screen at density 3 reserves 468 px, leaving 1932 px; the cast truncates
        // any fraction.
        int availableHeight = (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156.0f, getResources().getDisplayMetrics()));

        Matrix matrix = MatrixUtil.fitCenterMatrix(sourceBitmap, viewWidth, availableHeight);
        effectView.setMatrixSetup(matrix);

        effectContainer.addView(effectView);
    }

    /**
     * Hides all three option panels; each mode handler reads its own panel's visibility before
     * calling this.
     */
    private void hideOptions() {
        focalOption.setVisibility(View.INVISIBLE);
        motionOption.setVisibility(View.INVISIBLE);
        radialOption.setVisibility(View.INVISIBLE);
    }


    /**
     * Hands the untouched source and the rendered result to the hosting activity along with the
     * string "effect". The cast means the host must be a FrameEditorActivity, or a
     * ClassCastException is thrown.
     */
    private void commitEffect(View v) {
        ((FrameEditorActivity) getActivity()).openEffectTool("effect", sourceBitmap, effectView.getBitmap());
    }

    private void onBackClicked(View v) {
        closeEditor();
    }

    private void onSaveClicked(View v) {
        // Returns the view's current bitmap through the callback; nothing here closes the
        // fragment.
        listener.onResult(effectView.getBitmap());
    }

    private void onFocalModeClicked(View v) {
        hideMasks();
        // Visibility is read before hideOptions clears it, so tapping the thumbnail of an open
        // panel closes that panel, and tapping it while hidden opens it; the view mode and
        // highlight are set either way.
        int visible = focalOption.getVisibility();
        hideOptions();
        if (visible == View.INVISIBLE) {
            focalOption.setVisibility(View.VISIBLE);
        }
        // Mode 0 goes with the focal sliders, the same pairing showPreviews uses for the focal
        // thumbnail.
        effectView.setModeView(0);
        focalMask.setVisibility(View.VISIBLE);
    }

    private void onRadialModeClicked(View v) {
        hideMasks();
        int visible = radialOption.getVisibility();
        hideOptions();
        if (visible == View.INVISIBLE) {
            radialOption.setVisibility(View.VISIBLE);
        }
        // Mode 2 pairs with the radial sliders.
        effectView.setModeView(2);
        radialMask.setVisibility(View.VISIBLE);
    }

    private void onMotionModeClicked(View v) {
        hideMasks();
        int visible = motionOption.getVisibility();
        hideOptions();
        if (visible == View.INVISIBLE) {
            motionOption.setVisibility(View.VISIBLE);
        }
        motionMask.setVisibility(View.VISIBLE);
        // Mode 1 pairs with the motion sliders; here the highlight is shown before the mode
        // changes, the reverse of the other two handlers.
        effectView.setModeView(1);
    }


    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    /**
     * Wires the buttons, the thumbnails and all nine sliders. Every slider listener updates its
     * label on each change and applies the value to the view only when more than 250 ms have
     * passed since lastSeekTime. Most of them also require the change to come from the user, and
     * all of them apply the value on release.
     */
    private void bindListeners() {
        eraserButton.setOnClickListener(v -> commitEffect(v));
        backButton.setOnClickListener(v -> onBackClicked(v));
        saveButton.setOnClickListener(v -> onSaveClicked(v));
        focalImage.setOnClickListener(v -> onFocalModeClicked(v));
        radiusImage.setOnClickListener(v -> onRadialModeClicked(v));
        motionImage.setOnClickListener(v -> onMotionModeClicked(v));

        fadeFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                fadeValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime <= 250) {
                    return;
                }
                lastSeekTime = System.currentTimeMillis();

                if (fromUser) {
                    // Fade range 0..255: progress 100 gives 255, and progress 40 gives 102.
                    effectView.setFadeFocal(progressToRange(progress, 0.0f, 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                effectView.setFadeFocal(progressToRange(progress, 0.0f, 255));
                fadeValue.setText("" + progress);
            }
        });

        radialFadeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                radialFadeValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime <= 250) {
                    return;
                }
                lastSeekTime = System.currentTimeMillis();

                if (fromUser) {
                    effectView.setFadeFocal(progressToRange(progress, 0.0f, 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                effectView.setFadeFocal(progressToRange(progress, 0.0f, 255));
                radialFadeValue.setText("" + progress);
            }
        });

        sizeFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                sizeFocalValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime <= 250) {
                    return;
                }
                lastSeekTime = System.currentTimeMillis();

                if (fromUser) {
                    // The size range starts at 1, so progress 0 still gives 1, and progress 100
                    // gives 300.
                    effectView.setSizeFocal(progressToRange(progress, 1, 300));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                effectView.setSizeFocal(progressToRange(progress, 1, 300));
                sizeFocalValue.setText("" + progress);
            }
        });

        hardnessFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                hardnessValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime <= 250) {
                    return;
                }
                lastSeekTime = System.currentTimeMillis();

                if (fromUser) {
                    // Hardness maps one to one: progress 60 gives 60.0.
                    effectView.setHardness(progressToRange(progress, 0, 100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                effectView.setHardness(progressToRange(progress, 0, 100));
                hardnessValue.setText("" + progress);
            }
        });

        distanceFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceFocalValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime <= 250) {
                    return;
                }
                lastSeekTime = System.currentTimeMillis();

                if (fromUser) {
                    // A very small range: progress 100 gives 0.002, and progress 10 gives 0.0002.
                    effectView.setBlurFocal(progressToRange(progress, 0.0f, 0.002f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                effectView.setBlurFocal(progressToRange(progress, 0.0f, 0.002f));
                distanceFocalValue.setText("" + progress);
            }
        });

        motionFadeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                motionFadeValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime <= 250) {
                    return;
                }
                lastSeekTime = System.currentTimeMillis();

                // This listener has no fromUser check, so programmatic setProgress calls that pass
                // the throttle also reach the view.
                effectView.setFadeFocal(progressToRange(progress, 0.0f, 255));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                effectView.setFadeFocal(progressToRange(progress, 0.0f, 255));
                motionFadeValue.setText("" + progress);
            }
        });

        motionSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime <= 250) {
                    return;
                }
                lastSeekTime = System.currentTimeMillis();

                if (fromUser) {
                    // Progress 80 sends 0.8 and 80.
                    effectView.setMotionBlur(progressToFraction(progress, 0, 1), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                effectView.setMotionBlur(progressToFraction(progress, 0, 1), progress);
                motionValue.setText("" + progress);
            }
        });

        radialSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radialValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime <= 250) {
                    return;
                }
                lastSeekTime = System.currentTimeMillis();

                if (fromUser) {
                    // Progress 20 gives 0.02.
                    effectView.setValueBlurRadius(progressToRange(progress, 0.0f, 0.1f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                effectView.setValueBlurRadius(progressToRange(progress, 0.0f, 0.1f));
                radialValue.setText("" + progress);
            }
        });

        // The angle slider is bound in its own method but during the same pass.
        bindMotionAngleSeek();
    }

    // Maps a 0..100 progress value linearly onto [min, max]
    public float progressToRange(int progress, float min, float max) {
        // The multiplication and division are done in float, so nothing is truncated: progress 33
        // over 0..1 gives 0.33. Progress outside 0..100 is not clamped and lands past the bounds.
        return (progress * (max - min) / 100) + min;
    }

    /**
     * Same formula as progressToRange; it is used for the motion strength, whose range is 0..1.
     */
    public float progressToFraction(int progress, float min, float max) {
        return (progress * (max - min) / 100) + min;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // Scaled to the same size; this must be called before the view is created, since
        // setupEffectView and showPreviews read the field.
        this.sourceBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
    }

    public void setListener(EffectCallback listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Uses the container's context, so this needs a non-null container.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.effect_fragment, viewGroup, false);

        effectContainer = view.findViewById(R.id.layout);
        distanceFocalSeek = view.findViewById(R.id.DistanceFocal);
        fadeFocalSeek = view.findViewById(R.id.fadeFocal);
        sizeFocalSeek = view.findViewById(R.id.sizeFocal);
        hardnessFocalSeek = view.findViewById(R.id.hardnessFocal);
        motionSeek = view.findViewById(R.id.seekBarMotion);
        motionFadeSeek = view.findViewById(R.id.seekBarMotionFade);
        motionAngleSeek = view.findViewById(R.id.seekBarMotionAngle);
        radialSeek = view.findViewById(R.id.seekBarRadial);
        radialFadeSeek = view.findViewById(R.id.fadeRadial);
        focalImage = view.findViewById(R.id.imvFocal);
        motionImage = view.findViewById(R.id.imvMotion);
        radiusImage = view.findViewById(R.id.imvRadius);
        focalMask = view.findViewById(R.id.maskFocal);
        motionMask = view.findViewById(R.id.maskMotion);
        radialMask = view.findViewById(R.id.maskRadial);
        focalOption = view.findViewById(R.id.optionFocal);
        motionOption = view.findViewById(R.id.optionMotion);
        radialOption = view.findViewById(R.id.optionRadial);
        distanceFocalValue = view.findViewById(R.id.textValueDistanceFocal);
        sizeFocalValue = view.findViewById(R.id.textValuesizeFocal);
        hardnessValue = view.findViewById(R.id.textValuehardnessFocal);
        fadeValue = view.findViewById(R.id.textValueFade);
        motionValue = view.findViewById(R.id.textValueseekBarMotion);
        motionAngleValue = view.findViewById(R.id.textValueseekBarMotionAngle);
        motionFadeValue = view.findViewById(R.id.textValueseekBarMotionFade);
        radialValue = view.findViewById(R.id.textValueseekBarRadial);
        radialFadeValue = view.findViewById(R.id.textValuefadeRadial);
        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);
        eraserButton = view.findViewById(R.id.btnEraser);
        // Bound to this thread's looper; showPreviews posts its work to it.
        handler = new Handler();

        // Listeners are bound first, so the setProgress calls in resetDefaults fire them.
        // setupEffectView must precede resetDefaults, which calls effectView directly.
        // showPreviews only posts work, so the previews are built after this method returns.
        bindListeners();
        setupEffectView();
        showPreviews();
        resetDefaults();

        return view;
    }

    public void closeEditor() {
        // Reports dismissal with true; setListener must have been called first.
        listener.onDismiss(true);
    }
}
