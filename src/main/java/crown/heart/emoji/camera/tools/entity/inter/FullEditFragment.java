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
        result = null;
        if (preview != null) preview.setImageBitmap(src);
        if (filter != null && filter.parameter != null) {
            filter.setSourceBitmap(src);
            filter.updatePreview(src);
            filter.setParameter(parameter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_edit, container, false);
        preview = view.findViewById(R.id.full_edit_preview);
        preview.setImageBitmap(source);
        filter = FilterEffectFragment.newInstance();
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
        return view;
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
