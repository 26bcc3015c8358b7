/*
 * Decides, for each fragment passed in, whether to show an interstitial on the given activity. It
 * checks skip conditions on the coordinator in a fixed order before showing one.
 */
package com.telriro.premiumhelper.ui.relaunch

import android.app.Activity
import androidx.fragment.app.Fragment
import com.telriro.premiumhelper.PremiumHelper
import timber.log.Timber

internal class OnActivityCreatedFragmentCallback(
    private val coordinator : ActivitySwitchCoordinator,
    private val activity : Activity
) : (Fragment) -> Unit {
    override fun invoke(fragment: Fragment) {
        // Both skip flags are one-shot: a flag is cleared only when it causes the skip. If both
        // are set, only skipNextTransitionInterstitial is cleared, so the fragment flag still
        // skips the next fragment.
        if (coordinator.skipNextTransitionInterstitial) {
            coordinator.skipNextTransitionInterstitial = false
            Timber.tag(ActivitySwitchCoordinator.TAG).i("FragmentAutoInterstitial: Skipping interstitial on fragment because of '" +
                    "skipNextTransitionInterstitial" + "'")
        } else if (coordinator.skipNextFragmentInterstitial) {
            Timber.tag(ActivitySwitchCoordinator.TAG).i("FragmentAutoInterstitial: Skipping interstitial because of '" +
                    "skipNextFragmentInterstitial" + "'")
            coordinator.skipNextFragmentInterstitial = false
        } else if (coordinator.hasHappyMomentBeenCalled()) {
            Timber.tag(ActivitySwitchCoordinator.TAG)
                .i("FragmentAutoInterstitial: Skipping interstitial because of '" + "onHappyMoment" + "' is called prior.")
        } else if (coordinator.isIgnoredFragment(fragment)) {
            Timber.tag(ActivitySwitchCoordinator.TAG).i("FragmentAutoInterstitial: " + fragment.javaClass.simpleName + " is ignored.")
        } else {
            // Reached only when no flag, happy-moment call or ignore rule applies.
            PremiumHelper.getInstance().showInterstitial(activity, null, false)
            Timber.tag(ActivitySwitchCoordinator.TAG).i("FragmentAutoInterstitial: " + fragment.javaClass.simpleName + " showing interstitial")
        }
    }
}
