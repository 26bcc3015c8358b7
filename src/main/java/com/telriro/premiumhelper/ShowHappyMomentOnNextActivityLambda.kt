/*
 * For the next activity, calls helper.showHappyMoment with the stored delay only if
 * isExcludedActivity is false, the activity isn't RelaunchPremiumActivity, and it is an
 * AppCompatActivity.
 */
package com.telriro.premiumhelper

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.telriro.premiumhelper.ui.relaunch.RelaunchPremiumActivity

internal class ShowHappyMomentOnNextActivityLambda(private val helper: PremiumHelper, private val delay: Int) : Function1<Activity, Unit> {
    override fun invoke(nextActivity: Activity) {
        if (!isExcludedActivity(nextActivity) && nextActivity !is RelaunchPremiumActivity) {
            if (nextActivity is AppCompatActivity) {
                helper.showHappyMoment(nextActivity, delay = delay)
            }
        }
    }
}
