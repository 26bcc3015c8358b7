/*
 * Suspending extension that returns hasHistoryPurchases' PHResult with no extra handling.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.util.PHResult

suspend fun PremiumHelper.hasHistoryPurchasesRx(): PHResult<Boolean> = hasHistoryPurchases()
