/*
 * Passes the native ad load callbacks straight to Timber logging and does nothing else; only code
 * in this module can construct it.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.view.View
import com.telriro.ads.AdLoadError
import timber.log.Timber
import com.telriro.ads.nativead.NativeAdLoadListener

class NativeAdListener internal constructor() : NativeAdLoadListener {
    override fun onAdLoaded(adView: View) {
        Timber.d("onAdLoaded()-> called")
    }

    override fun onAdFailedToLoad(error: AdLoadError) {
        Timber.e("onAdFailedToLoad()-> Error: $error")
    }
}
