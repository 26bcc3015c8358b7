/*
 * Inflates one banner layout without a parent and appends it to the loader's bannerViews,
 * returning whatever that add call reports.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.view.LayoutInflater

internal class InflateBannerAd(
    private val adLoader: AdLoader,
) {
    suspend operator fun invoke(): Boolean {
        val bannerView =
            LayoutInflater
                .from(adLoader.context)
                .inflate(adLoader.bannerLayoutId, null)

        return adLoader.bannerViews.add(bannerView)
    }
}
