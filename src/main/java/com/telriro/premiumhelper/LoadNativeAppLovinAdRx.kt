/*
 * Suspending extension that returns the ad manager's loadNativeAppLovinAd result without changing
 * it.
 */
package com.telriro.premiumhelper

import com.telriro.ads.applovin.AppLovinNativeAd
import com.telriro.premiumhelper.util.PHResult

suspend fun PremiumHelper.loadNativeAppLovinAdRx(): PHResult<AppLovinNativeAd> = adManager.loadNativeAppLovinAd()
