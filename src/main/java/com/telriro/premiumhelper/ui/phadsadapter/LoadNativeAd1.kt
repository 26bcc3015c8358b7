/*
 * Invoking it always throws NullPointerException; the held adLoader is never read.
 */
package com.telriro.premiumhelper.ui.phadsadapter

internal class LoadNativeAd1(
    private val adLoader: AdLoader,
) {
    suspend operator fun invoke(): Nothing = throw NullPointerException()
}
