/*
 * Requests one native ad through the PremiumHelper singleton with the given binder and keeps the
 * view if it loaded. Afterwards it always moves on to the next index.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.PHResult
import timber.log.Timber
import com.telriro.ads.nativead.NativeAdBinder

internal class LoadNativeAdThenNext(
    private val adLoader: AdLoader,
    private val binder: NativeAdBinder,
    private val loadedAdIndex: Int,
) {
    suspend operator fun invoke() {
        try {
            val phResult =
                PremiumHelper.getInstance().loadNativeAd(
                    binder,
                    NativeAdListener(),
                )

            // A failed result yields no view, so nothing is added and the next load still runs
            // from the finally block.
            val view = if (phResult is PHResult.Success) phResult.value else null
            if (view != null) {
                adLoader.nativeAdViews.add(view)
            }
        } catch (e: Exception) {
            Timber.e("Failed to load ad: ${e.message}")
        } finally {
            // Continue with the next ad, whether this one loaded or not
            adLoader.loadNativeAd(binder, loadedAdIndex + 1)
        }
    }
}
