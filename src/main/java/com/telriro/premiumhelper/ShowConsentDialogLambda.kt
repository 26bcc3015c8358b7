package com.telriro.premiumhelper

import com.telriro.ads.PhConsentManager

/**
 * Logs the consent result and calls [onDone]
 * @param onDone Optional callback invoked when the consent flow is done
 */
private class ShowConsentDialogLambda(private val onDone: (() -> Unit)?) :
    Function1<PhConsentManager.ConsentResult, Unit> {
    override fun invoke(it: PhConsentManager.ConsentResult) {
        timber.log.Timber.d("On contest done. Code: ${it.code} Message: ${it.message}")
        // onDone is optional; when it is null, the result is only logged.
        onDone?.invoke()
    }
}
