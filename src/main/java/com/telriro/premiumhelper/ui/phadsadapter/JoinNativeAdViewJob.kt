/*
 * Suspends the caller until the wrapped job completes, however it ends.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import kotlinx.coroutines.Job

internal class JoinNativeAdViewJob(
    private val job: Job,
) {
    suspend operator fun invoke() {
        job.join()
    }
}
