// Stands in for the premium helper's ad event types: AdEventListener, AdCallback, AdError and its variants,
// AdLoadError, and PhConsentManager's ConsentResult.
package com.telriro.ads

import com.telriro.premiumhelper.util.TimeoutHandler

abstract class AdEventListener(val enabled: Boolean, val timeoutHandler: TimeoutHandler, val timeoutMillis: Long) {
    abstract fun onAdLoaded()
    abstract fun onAdDismissed()
    abstract fun onAdError(error: AdError)
    abstract fun onAdImpression()
    abstract fun onAdClicked()
}

open class AdCallback {
    open fun onAdLoaded() {}
    open fun onAdDismissed() {}
    open fun onAdError(error: AdLoadError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

sealed class AdError(val message: String?) {
    data class MessageError(val text: String?) : AdError(text)
    data object TimeoutError : AdError("Timeout")
    data object NoFillError : AdError("No fill")
    data object AdNotReadyError : AdError("Ad not ready")
    data object NoNetworkError : AdError("No network")
    data object InvalidAdError : AdError("Invalid ad")
    data object NoInternetError : AdError("No internet")
    data object AdLoadFailedError : AdError("Ad load failed")
    data class UnknownError(val code: Int) : AdError("Unknown error $code")
}

data class AdLoadError(val code: Int, val message: String?, val domain: String)

class PhConsentManager {
    class ConsentResult(val code: Int, val message: String?)
}
