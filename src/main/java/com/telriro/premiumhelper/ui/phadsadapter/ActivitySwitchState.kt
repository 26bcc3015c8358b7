/*
 * Holds the views and objects behind an ads list, and hands out ad views by position.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.telriro.premiumhelper.configuration.Configuration

class ActivitySwitchState(
    private val adViews: List<ViewGroup>,
    private val config: Configuration,
    private val activity: Activity,
    private val fragments: List<Fragment>,
    private var retryCount: Int = 0
) {
    /**
     * Returns null for a position outside adViews, so that row gets no ad.
     */
    suspend fun loadAdView(position: Int): View? = adViews.getOrNull(position)

    companion object
}
