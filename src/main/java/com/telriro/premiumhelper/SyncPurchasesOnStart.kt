/*
 * Refreshes purchases through billing.queryPurchases; ProcessStartAction calls this from a
 * GlobalScope coroutine.
 */
package com.telriro.premiumhelper

internal suspend fun PremiumHelper.syncPurchasesOnStart() {
    billing.queryPurchases()
}
