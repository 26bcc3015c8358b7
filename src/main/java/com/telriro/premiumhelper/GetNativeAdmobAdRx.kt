/*
 * Suspending extension that returns the NativeAd awaited from the ad manager's awaitNativeAd.
 */
package com.telriro.premiumhelper

import com.google.android.gms.ads.nativead.NativeAd

suspend fun PremiumHelper.getNativeAdmobAdRx(): NativeAd = adManager.awaitNativeAd()
