package com.telriro.premiumhelper

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.telriro.premiumhelper.ui.relaunch.RelaunchPremiumActivity

internal class ShowHappyMomentOnNextActivityLambda(private val helper: PremiumHelper, private val delay: Int) : Function1<Activity, Unit> {
    override fun invoke(it: Activity) {
        if (!isExcludedActivity(it) && it !is RelaunchPremiumActivity) {
            // showHappyMoment takes an AppCompatActivity, so other activity types are skipped
            // without any log.
            if (it is AppCompatActivity) {
                helper.showHappyMoment(it, delay = delay)
            }
        }
    }
}
