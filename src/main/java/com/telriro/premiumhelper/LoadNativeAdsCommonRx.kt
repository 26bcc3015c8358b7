/*
 * Suspending extension that hands the binder and the nullable callback to the ad manager's
 * loadNativeAdsCommon and returns its PHResult holding the View.
 */
package com.telriro.premiumhelper

import android.view.View
import com.telriro.ads.nativead.NativeAdBinder
import com.telriro.ads.nativead.NativeAdCallback
import com.telriro.premiumhelper.util.PHResult

suspend fun PremiumHelper.loadNativeAdsCommonRx(binder: NativeAdBinder, callback: NativeAdCallback?): PHResult<View> = adManager.loadNativeAdsCommon(binder, callback)
