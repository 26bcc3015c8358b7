/*
 * Fragment that inflates the premium purchase layout and removes itself through closeDialog.
 * closeDialog first tells the optional dismiss listener, then removes the fragment through the
 * host activity's fragment manager. The activity is captured in onCreateView, so closeDialog needs
 * the view to have been created first.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import beauty.picshop.crown.heart.emoji.camera.R;

public class PremiumDialogFragment extends Fragment {

    private PremiumDismissListener mListener;
    private FragmentActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);

        activity = getActivity();
        // The application object must be an AppController, otherwise this cast throws
        // ClassCastException.
        AppController controller = (AppController) activity.getApplication();


        return view;
    }




    /**
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state; the method returns true in every case.
     */
    public boolean closeDialog() {
        if (mListener != null) {
            mListener.onDismiss();
        }
        activity.getSupportFragmentManager().beginTransaction()
                .remove(this).commitAllowingStateLoss();
        return true;
    }

    public interface PremiumDismissListener {
        void onDismiss();
    }


}
