/*
 * Converts an AppLovin MAX error into the app's AdError by matching its code, and any code not
 * listed becomes UnknownError carrying the raw code.
 */
package com.telriro.ads.for_refactoring.interstitial.applovin

import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.telriro.ads.AdError

fun MaxError.toAdError(): AdError {
    return when (code) {
        // Only this branch passes the SDK message along; the other listed codes map to
        // argument-free AdError values.
        MaxErrorCode.AD_LOAD_FAILED -> AdError.MessageError(message)
        MaxErrorCode.FULLSCREEN_AD_ALREADY_SHOWING -> AdError.TimeoutError
        MaxErrorCode.UNSPECIFIED -> AdError.NoFillError
        MaxErrorCode.FULLSCREEN_AD_NOT_READY -> AdError.AdNotReadyError
        MaxErrorCode.NETWORK_ERROR -> AdError.NoNetworkError
        MaxErrorCode.NETWORK_TIMEOUT -> AdError.InvalidAdError
        MaxErrorCode.NO_NETWORK -> AdError.NoInternetError
        MaxErrorCode.NO_FILL -> AdError.AdLoadFailedError
        else -> AdError.UnknownError(code)
    }
}
