/*
 * Loads one native ad with the loader's binder and writes the outcome into the shared reference.
 * It stores null when the result is not a success or an exception is thrown.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.view.View
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.PHResult
import kotlin.jvm.internal.Ref
import timber.log.Timber

internal class LoadSingleNativeAdViewJob(
    private val nativeAdView: Ref.ObjectRef<View?>,
    private val adLoader: AdLoader,
) {
    suspend operator fun invoke() {
        val view =
            try {
                val phResult =
                    PremiumHelper.getInstance().loadNativeAd(
                        adLoader.nativeAdBinder,
                    )

                if (phResult is PHResult.Success) {
                    phResult.value
                } else {
                    null
                }
            } catch (e: Exception) {
                Timber.e("Failed to load ad: ${e.message}")
                null
            }

        // Save the ad view
        nativeAdView.element = view
    }
}
