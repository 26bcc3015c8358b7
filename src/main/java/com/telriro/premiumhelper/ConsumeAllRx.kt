/*
 * Suspending alias that returns consumeAll's PHResult of Int unchanged.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.util.PHResult

suspend fun PremiumHelper.consumeAllRx(): PHResult<Int> = consumeAll()
