/*
 * Inflates one banner on the main thread and logs any failure. Afterwards it always asks the
 * loader for the banner at the next index, so loads proceed one after another.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class LoadBannerAdThenNext(
    private val adLoader: AdLoader,
    private val loadedAdIndex: Int,
) {
    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.Main) {
                InflateBannerAd(adLoader).invoke()
            }
        } catch (e: Exception) {
            Timber.e("Failed to load ad: ${e.message}")
        } finally {
            // Continue with the next ad, whether this one loaded or not
            adLoader.loadBannerAd(loadedAdIndex + 1)
        }
    }
}
