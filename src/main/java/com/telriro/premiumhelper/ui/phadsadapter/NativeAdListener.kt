package com.telriro.premiumhelper.ui.phadsadapter

import android.view.View
import com.telriro.ads.AdLoadError
import logging.Logger
import nativead.NativeAdLoadListener

/**
 * Only logs the callbacks. The loaded view reaches callers through loadNativeAd's result.
 */
class NativeAdListener internal constructor() : NativeAdLoadListener {
    override fun onAdLoaded(adView: View) {
        Logger.debug("onAdLoaded()-> called")
    }

    override fun onAdFailedToLoad(error: AdLoadError) {
        Logger.error("onAdFailedToLoad()-> Error: $error")
    }
}
