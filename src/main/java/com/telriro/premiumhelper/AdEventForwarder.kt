/*
 * Relays each ad event from the listener base class to an optional AdCallback and does nothing
 * when the callback is null; the enabled flag, timeout handler and timeout go straight to the base
 * constructor.
 */
package com.telriro.premiumhelper

import com.telriro.ads.AdCallback
import com.telriro.ads.AdError
import com.telriro.ads.AdEventListener
import com.telriro.ads.AdLoadError
import com.telriro.premiumhelper.util.TimeoutHandler

/**
 * Adapter that forwards [AdEventListener] events to
 * [AdCallback] callbacks
 */
class AdEventForwarder(
    enabled: Boolean, timeoutHandler: TimeoutHandler, private val callback: AdCallback?, timeoutMillis: Long
) : AdEventListener(enabled, timeoutHandler, timeoutMillis) {

    override fun onAdLoaded() {
        callback?.onAdLoaded()
    }

    override fun onAdDismissed() {
        callback?.onAdDismissed()
    }

    override fun onAdError(error: AdError) {
        // AdError supplies only a message, so it is wrapped in an AdLoadError with -1 and
        // "undefined" filling the other two arguments.
        callback?.onAdError(AdLoadError(-1, error.message, "undefined"))
    }

    override fun onAdImpression() {
        callback?.onAdImpression()
    }

    override fun onAdClicked() {
        callback?.onAdClicked()
    }
}
