/*
 * Installs a shake listener only when debug mode and shake debugging are both on; each later shake
 * opens the mediation debugger, but only while AppLovin is the ads provider.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.ShakeDetector

internal fun PremiumHelper.setupShakeDebug() {
    if (isDebugMode && adManager().isShakeDebugEnabled) {
        shakeDetector().setOnShakeListener(object : ShakeDetector.OnShakeListener {
            override fun onShake() {
                if (adManager().adsProvider() == Configuration.AdsProvider.APPLOVIN) {
                    adManager().showMediationDebugger()
                }
            }
        })
    }
}
