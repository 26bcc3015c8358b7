package com.telriro.premiumhelper

import com.telriro.ads.PhConsentManager
import timber.log.Timber

/**
 * Logs the consent result and calls [onDone]
 * @param onDone Optional callback invoked when the consent flow is done
 */
private class ShowConsentDialogLambda(private val onDone: (() -> Unit)?) :
    Function1<PhConsentManager.ConsentResult, Unit> {
    override fun invoke(result: PhConsentManager.ConsentResult) {
        Timber.d("On contest done. Code: ${result.code} Message: ${result.message}")
        // onDone is optional; when it is null, the result is only logged.
        onDone?.invoke()
    }
}
