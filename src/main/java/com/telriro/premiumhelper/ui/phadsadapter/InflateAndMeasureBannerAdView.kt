/*
 * Inflates the loader's banner layout, stores it in the shared reference, then measures it
 * unconstrained so readers of that reference see its natural width and height.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.view.LayoutInflater
import android.view.View
import kotlin.jvm.internal.Ref

internal class InflateAndMeasureBannerAdView(
    private val adLoader: AdLoader,
    private val bannerView: Ref.ObjectRef<View?>,
) {
    suspend operator fun invoke() {
        bannerView.element =
            LayoutInflater
                .from(adLoader.context)
                .inflate(adLoader.bannerLayoutId, null)

        bannerView.element?.let {
            it.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED,
            )
        }
    }
}
