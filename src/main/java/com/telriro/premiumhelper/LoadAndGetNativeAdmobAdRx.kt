/*
 * Suspending extension that passes through loadAndGetNativeAdmobAd's result, where a success may
 * still hold a null NativeAd.
 */
package com.telriro.premiumhelper

import com.google.android.gms.ads.nativead.NativeAd
import com.telriro.premiumhelper.util.PHResult

suspend fun PremiumHelper.loadAndGetNativeAdmobAdRx(): PHResult<NativeAd?> = adManager.loadAndGetNativeAdmobAd()
