/*
 * Waits delay milliseconds, shows the rate UI, then waits one more second before the happy-moment
 * in-progress flag is cleared.
 */
package com.telriro.premiumhelper

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.delay

suspend fun PremiumHelper.onHappyMoment(
    delay: Int,
    activity: AppCompatActivity,
    theme: Int,
    callback: (() -> Unit)?
) {
    try {
        delay(delay.toLong())
        rateHelper.showRateUi(activity, theme, callback)
        delay(1000L)
    } finally {
        // This runs on exceptions and cancellation too, so the flag is cleared on every exit.
        this.happyMoment.setInProgress(false)
    }
}
