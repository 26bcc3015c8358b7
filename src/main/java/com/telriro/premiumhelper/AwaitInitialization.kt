/*
 * Initializes ads first, then calls onAdsInitialized, strictly in that order.
 */
package com.telriro.premiumhelper

suspend fun PremiumHelper.awaitInitialization() {
    initializeAds()
    onAdsInitialized()
}
