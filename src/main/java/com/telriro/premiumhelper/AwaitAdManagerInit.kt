/*
 * Suspends until the ad manager reports ready, but only when async ad manager init is disabled in
 * configuration; otherwise it returns at once.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.configuration.Configuration
import timber.log.Timber

suspend fun PremiumHelper.awaitAdManagerInit() {
    if (!configuration().get(Configuration.AD_MANAGER_ASYNC_INIT)) {
        Timber.tag("STARTUP_LOGS").d("AdManager async init disabled. Waiting for initialization to complete")

        // Wait for AdManager to be ready
        adManager().awaitReady()
    }
}
