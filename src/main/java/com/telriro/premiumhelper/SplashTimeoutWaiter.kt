package com.telriro.premiumhelper

import kotlinx.coroutines.CoroutineScope

internal class SplashTimeoutWaiter {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        // The minimum splash time is fixed at 1500 ms.
        kotlinx.coroutines.delay(1500)
        return true
    }
}
