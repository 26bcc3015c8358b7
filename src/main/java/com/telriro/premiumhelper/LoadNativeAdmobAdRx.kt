/*
 * Suspending extension that forwards count unchanged to loadNativeAdmobAd and returns its result.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.util.PHResult

suspend fun PremiumHelper.loadNativeAdmobAdRx(count: Int): PHResult<Unit> = adManager.loadNativeAdmobAd(count)
