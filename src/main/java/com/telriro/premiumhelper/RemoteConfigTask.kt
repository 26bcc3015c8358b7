/*
 * Suspending wrapper that calls fetchRemoteConfig and itself returns Unit.
 */
package com.telriro.premiumhelper

suspend fun PremiumHelper.remoteConfigTask() {
    fetchRemoteConfig()
}
