/*
 * Suspending wrapper that calls fetchTestyConfig and itself returns Unit.
 */
package com.telriro.premiumhelper

suspend fun PremiumHelper.testyConfigTask() {
    fetchTestyConfig()
}
