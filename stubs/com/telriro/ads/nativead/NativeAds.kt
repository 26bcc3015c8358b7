// Stands in for the premium helper's native-ad types: NativeAdBinder (the layout an ad goes into),
// NativeAdCallback and NativeAdLoadListener.
package com.telriro.ads.nativead

import android.content.Context
import android.view.View
import com.telriro.ads.AdLoadError

class NativeAdBinder(val context: Context, val layoutId: Int)

interface NativeAdCallback

interface NativeAdLoadListener {
    fun onAdLoaded(adView: View)
    fun onAdFailedToLoad(error: AdLoadError)
}
