package com.telriro.premiumhelper.ui.phadsadapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("CheckResult", "NotifyDataSetChanged")
class PhAdsAdapter(
    private val state: ActivitySwitchState,
    private val coroutineScope: CoroutineScope,
    private val adCount: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    enum class AdType {
        NATIVE,
        BANNER
    }

    /**
     * Each row is an empty FrameLayout; loadAd adds the ad view to it after the bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(FrameLayout(parent.context)) {}

    /**
     * Each bind starts its own load, so a rebind of the same holder starts a second one. The row
     * drops the ad of its earlier bind, and its tag keeps a late load for that bind out of it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as? ViewGroup)?.removeAllViews()
        holder.itemView.tag = position
        coroutineScope.launch {
            loadAd(position, holder.itemView as? ViewGroup)
        }
    }

    /**
     * Fixed when the adapter is built; rows beyond the available ad views stay empty.
     */
    override fun getItemCount(): Int = adCount

    private suspend fun loadAd(adPosition: Int, containerView: ViewGroup?) {
        try {
            val adView = state.loadAdView(adPosition)
            // View changes happen on the main thread, even if the load ran on another dispatcher.
            withContext(Dispatchers.Main) {
                if (containerView != null && adView != null && containerView.tag == adPosition) {
                    // Detach the ad view from its previous container before reusing it
                    if (adView.parent != null) {
                        (adView.parent as ViewGroup).removeView(adView)
                    }
                    // The width is forced to the container's width and the height is
                    // unconstrained, so the ad picks its own height.
                    adView.measure(
                        View.MeasureSpec.makeMeasureSpec(containerView.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    // Uses the container's measured size, not the size of the ad that was just
                    // measured.
                    adView.layout(0, 0, containerView.measuredWidth, containerView.measuredHeight)

                    containerView.addView(adView)
                }
            }
        } catch (e: Exception) {
            // The error is recorded and swallowed, so a failed row stays empty and other rows
            // still load.
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    companion object
}
