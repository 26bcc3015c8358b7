// Stands in for the premium helper's AdLoader: holds the loaded banner and native views and loads index
// after index, up to `count`, through the library's LoadBannerAdThenNext / LoadNativeAdThenNext.
package com.telriro.premiumhelper.ui.phadsadapter

import android.content.Context
import android.view.View
import com.telriro.ads.nativead.NativeAdBinder

class AdLoader(val context: Context, val bannerLayoutId: Int, val nativeAdBinder: NativeAdBinder, val count: Int) {
    val bannerViews = mutableListOf<View>()
    val nativeAdViews = mutableListOf<View>()
    suspend fun loadBannerAd(index: Int) { if (index < count) LoadBannerAdThenNext(this, index).invoke() }
    suspend fun loadNativeAd(binder: NativeAdBinder, index: Int) { if (index < count) LoadNativeAdThenNext(this, binder, index).invoke() }
}
