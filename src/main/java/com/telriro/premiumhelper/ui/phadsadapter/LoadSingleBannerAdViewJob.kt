/*
 * Runs the inflate-and-measure step for one banner on the main thread, and logs any exception
 * instead of rethrowing it.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class LoadSingleBannerAdViewJob(
    private val adLoader: AdLoader,
    private val bannerView: Ref.ObjectRef<View?>,
) {
    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.Main) {
                InflateAndMeasureBannerAdView(
                    adLoader,
                    bannerView,
                ).invoke()
            }
        } catch (e: Exception) {
            // On failure the reference keeps whatever the inner step managed to store, which may
            // be an inflated but unmeasured view, or null.
            Timber.e("Failed to load ad: ${e.message}")
        }
    }
}
