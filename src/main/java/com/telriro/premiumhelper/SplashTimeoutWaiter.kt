/*
 * Suspends for a fixed 1500 ms, then returns true. The delay can be cancelled.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SplashTimeoutWaiter {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        delay(1500)
        return true
    }
}
