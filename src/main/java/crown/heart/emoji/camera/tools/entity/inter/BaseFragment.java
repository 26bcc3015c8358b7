/*
 * Base for fragments that supply their layout, view setup, data loading and cleanup, which this
 * class calls in a fixed order around the lifecycle.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId(), then hands the root to onViewCreated(View) and calls initData();
 * releaseData() runs on destroy.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Stays null until onAttach runs.
     */
    protected Context context;

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void onViewCreated(View view);

    protected abstract void releaseData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // This one-argument overload is separate from the framework's two-argument onViewCreated.
        onViewCreated(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        // Subclass cleanup runs before the framework's own onDestroy.
        releaseData();
        super.onDestroy();
    }
}
