/*
 * For the next activity, calls helper.showInterstitialAd with a null second argument and both
 * flags false, unless isExcludedActivity returns true or it is a RelaunchPremiumActivity.
 */
package com.telriro.premiumhelper

import android.app.Activity
import com.telriro.premiumhelper.ui.relaunch.RelaunchPremiumActivity

internal class ShowInterstitialAdOnNextActivityLambda(private val helper: PremiumHelper) :
    (Activity) -> Unit {
    override fun invoke(nextActivity: Activity) {
        if (!isExcludedActivity(nextActivity) && nextActivity !is RelaunchPremiumActivity) {
            helper.showInterstitialAd(nextActivity, null, false, false)
        }
    }
}
