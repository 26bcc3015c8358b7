/*
 * Suspends until both deferreds complete and returns their results in argument order,
 * minSplashTimeout first. awaitAll fails as soon as either deferred fails.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

/**
 * Awaits [minSplashTimeout] and [initActions]
 */
internal class InitCompleteAwaiter(
    private val minSplashTimeout: Deferred<Boolean>,
    private val initActions: Deferred<Boolean>
) {

    suspend operator fun invoke(scope: CoroutineScope): List<Boolean> {
        return awaitAll(minSplashTimeout, initActions)
    }
}
