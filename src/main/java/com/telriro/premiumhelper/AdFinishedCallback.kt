/*
 * Runs the optional onFinished action when the ad ends, whether by dismissal or by error, so
 * callers learn of completion either way.
 */
package com.telriro.premiumhelper

import com.telriro.ads.AdCallback
import com.telriro.ads.AdLoadError

/**
 * A [AdCallback] subclass that invokes [onFinished] callback
 */
class AdFinishedCallback(private val onFinished: (() -> Unit)?) : AdCallback() {
    override fun onAdDismissed() {
        onFinished?.invoke()
    }

    override fun onAdError(errorInfo: AdLoadError) {
        onFinished?.invoke()
    }
}
