package crown.heart.emoji.camera.tools.entity.inter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;

import com.photo.frame.collageFunction.helper.Parameter;

import beauty.picshop.crown.heart.emoji.camera.R;

/**
 * The adjustment screen: a preview over the FilterEffectFragment's beauty, texture and light lists,
 * which render it. Its buttons call the activity's myClickHandler, which hands them back here.
 */
public class FullEditFragment extends Fragment {
    private EditCallback callback;
    private Bitmap source, result;
    private ImageView preview;
    private FilterEffectFragment filter;
    private Parameter parameter;

    public interface EditCallback {
        void onResult(Bitmap bmp, Parameter parameter);

        void onIndexChanged(int index);

        void onCancel();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    /** Starts again on this source with these settings. */
    public void restoreState(Bitmap src, Parameter parameter) {
        source = src;
        this.parameter = parameter;
        result = null;
        // The editor also calls this from its loader thread; the views change on the UI thread.
        if (getActivity() != null) getActivity().runOnUiThread(this::showSource);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The filter page is made anew on the source, so its saved copy (which has none) is not restored.
        super.onCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_edit, container, false);
        preview = view.findViewById(R.id.full_edit_preview);
        showSource();
        return view;
    }

    private void showSource() {
        if (preview == null || source == null) return;
        preview.setImageBitmap(source);
        if (filter != null) {
            if (filter.parameter == null || parameter == null) return;
            filter.setSourceBitmap(source);
            filter.updatePreview(source);
            filter.setParameter(parameter);
            filter.loadBeautyList(source);
            return;
        }
        filter = FilterEffectFragment.newInstance();
        if (parameter != null) {
            Bundle args = new Bundle();
            args.putParcelable(getString(R.string.effect_parameter_bundle_name), parameter);
            filter.setArguments(args);
        }
        filter.setSourceBitmap(source);
        filter.setCallback(new FilterEffectFragment.OnPreviewResultListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                onPreview(bitmap);
            }

            @Override
            public void onPreview(Bitmap bitmap) {
                result = bitmap;
                preview.setImageBitmap(bitmap);
            }
        });
        filter.setIndexListener(index -> callback.onIndexChanged(index));
        filter.readyListener = () -> filter.loadBeautyList(source);
        getChildFragmentManager().beginTransaction().add(R.id.full_edit_filter_container, filter).commit();
    }

    public void myClickHandler(View view) {
        if (view.getId() == R.id.full_edit_done) {
            // A copy, because the filter renders its next previews into the same bitmap.
            callback.onResult(result == null ? source : result.copy(Bitmap.Config.ARGB_8888, true), filter.parameter);
        } else if (view.getId() == R.id.full_edit_cancel) {
            callback.onCancel();
        } else {
            filter.onMenuSelected(view.getId());
        }
    }

    /** True while the filter's list page is open. */
    public boolean canGoBack() {
        View page = filter.getView() == null ? null : filter.getView().findViewById(R.id.viewswitcher);
        return page != null && ((ViewAnimator) page).getDisplayedChild() == 0;
    }

    public void goBack() {
        filter.onMenuSelected(R.id.button_lib_cancel);
    }
}
