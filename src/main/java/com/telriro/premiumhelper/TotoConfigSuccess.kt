/*
 * Success callback for the Toto config load: it ends startup tracking for that step, tells
 * totoFeature the config loaded, and saves the current epoch-millisecond time under
 * toto_get_config_timestamp.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker

internal class TotoConfigSuccess(private val helper: PremiumHelper) : (Any) -> Unit {
    override fun invoke(config: Any) {
        StartupPerformanceTracker.getInstance().onTotoConfigEnd()
        helper.totoFeature.onConfigLoaded()
        helper.preferences.put("toto_get_config_timestamp", System.currentTimeMillis())
    }
}
