package com.telriro.ads.for_refactoring.interstitial.applovin

import com.applovin.mediation.MaxError
import com.telriro.ads.AdError

/**
 * Each listed MaxError code maps to a fixed AdError. Only -5001 keeps the message, and any other
 * code becomes UnknownError with the raw code.
 */
fun MaxError.toAdError(): AdError {
    return when (code) {
        -5001 -> AdError.MessageError(message)
        -23 -> AdError.TimeoutError
        -1 -> AdError.NoFillError
        -24 -> AdError.AdNotReadyError
        -1000 -> AdError.NoNetworkError
        -1001 -> AdError.InvalidAdError
        -1009 -> AdError.NoInternetError
        204 -> AdError.AdLoadFailedError
        else -> AdError.UnknownError(code)
    }
}
