/*
 * Suspends until helper.initCompleteFlow emits true, and skips the wait when its current value is
 * already true. It then always returns true.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Awaits until the init complete flow becomes true
 */
internal class InitActionsWaiter(
    private val helper: PremiumHelper
) {

    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        if (!helper.initCompleteFlow.value) {
            helper.initCompleteFlow.first { it }
        }
        return true
    }
}
