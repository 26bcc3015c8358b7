/*
 * Suspending alias that returns getActivePurchases' PHResult of purchase info unchanged.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.billing.PurchaseInfo
import com.telriro.premiumhelper.util.PHResult

suspend fun PremiumHelper.getActivePurchasesRx(): PHResult<List<PurchaseInfo>> = getActivePurchases()
