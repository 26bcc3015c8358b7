/*
 * Suspending wrapper that calls fetchPurchases and itself returns Unit.
 */
package com.telriro.premiumhelper

suspend fun PremiumHelper.getPurchasesTask() {
    fetchPurchases()
}
