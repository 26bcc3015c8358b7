// Stands in for the premium helper's core, absent from the first commit: PremiumHelper with its ad manager,
// billing, preferences, rating, happy moment, toto/remote config and UI parts, plus Offer, PremiumHelperDialogs
// and isExcludedActivity. Ad, billing and consent services are not rebuilt: each call the library makes is
// kept in `calls`; billing answers unpaid (isPremium false, no purchases).
package com.telriro.premiumhelper

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.nativead.NativeAd
import com.telriro.ads.AdCallback
import com.telriro.ads.applovin.AppLovinNativeAd
import com.telriro.ads.nativead.NativeAdBinder
import com.telriro.ads.nativead.NativeAdCallback
import com.telriro.ads.nativead.NativeAdLoadListener
import com.telriro.premiumhelper.billing.PurchaseInfo
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.PHResult
import com.telriro.premiumhelper.util.ShakeDetector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import timber.log.Timber

class PremiumHelper private constructor() {
    /** Each call made on the helper, as [name, arguments...]. */
    val calls: MutableList<List<Any?>> = java.util.Collections.synchronizedList(mutableListOf())
    fun record(vararg call: Any?) { calls.add(call.toList()) }

    var isPremium = false
    var isDebugMode = false
    val adManager = AdManager()
    val billing = Billing()
    val preferences = Preferences()
    val storage get() = preferences
    val rateHelper = RateHelper()
    val happyMoment = HappyMoment()
    val totoFeature = TotoFeature()
    val timeCappingSuspendable = TimeCapping()
    val remoteConfig = RemoteConfig()
    val logger: Timber.Tree get() = Timber.tag("PremiumHelper")
    val initCompleteFlow = MutableStateFlow(false)
    val excludedActivities = mutableSetOf<Class<*>>()
    private val configuration = Configuration()
    private val shakeDetector = ShakeDetector()

    fun adManager() = adManager
    fun billing() = billing
    fun preferences() = preferences
    fun configuration() = configuration
    fun shakeDetector() = shakeDetector
    fun uiManager() = UiManager()
    fun enableSecretScreen() = record("enableSecretScreen")
    fun initializeAds() = record("initializeAds")
    fun onAdsInitialized() = record("onAdsInitialized")
    fun consumeAll(): PHResult<Int> = PHResult.Success(0)
    fun getActivePurchases(): PHResult<List<PurchaseInfo>> = PHResult.Success(emptyList())
    fun getOffer(skuParam: Configuration.ConfigParam.StringParam?) = PHResult.Success(Offer(skuParam?.let { configuration.get(it) }))
    fun fetchPurchases() = record("fetchPurchases")
    fun hasHistoryPurchases(): PHResult<Boolean> = PHResult.Success(false)
    suspend fun awaitInitComplete(): PHResult<Unit> = PHResult.Success(Unit).also { initCompleteFlow.first { it } }
    fun showCmpDialog(activity: AppCompatActivity) = record("showCmpDialog", activity)
    fun showRateDialog(activity: Activity) = record("showRateDialog", activity)
    fun showPaywall(fragmentManager: FragmentManager, source: String) = record("showPaywall", fragmentManager, source)
    fun showOffer(activity: Activity) = record("showOffer", activity)
    fun showInterstitial(activity: Activity, callback: AdCallback?, useNewApi: Boolean) = record("showInterstitial", activity)
    fun showInterstitialAd(activity: Activity, callback: AdCallback?, useNewApi: Boolean, force: Boolean) =
        record("showInterstitialAd", activity)
    fun showHappyMoment(activity: AppCompatActivity, delay: Int) = record("showHappyMoment", activity, delay)
    fun fetchRemoteConfig() = record("fetchRemoteConfig")
    fun fetchTestyConfig() = record("fetchTestyConfig")
    fun fetchTotoConfig() = totoFeature.getConfig() is PHResult.Success

    /** A native ad is the binder's layout, inflated. */
    fun loadNativeAd(binder: NativeAdBinder, listener: NativeAdLoadListener? = null): PHResult<View> {
        val view = LayoutInflater.from(binder.context).inflate(binder.layoutId, null)
        listener?.onAdLoaded(view)
        return PHResult.Success(view)
    }

    inner class AdManager {
        var isShakeDebugEnabled = false
        var adsProvider = Configuration.AdsProvider.ADMOB
        fun adsProvider() = adsProvider
        fun awaitReady() = record("awaitReady")
        fun showMediationDebugger() = record("showMediationDebugger")
        fun awaitNativeAd() = NativeAd()
        fun loadAndGetNativeAdmobAd(): PHResult<NativeAd?> = PHResult.Success(NativeAd())
        fun loadNativeAdmobAd(count: Int): PHResult<Unit> = PHResult.Success(record("loadNativeAdmobAd", count))
        fun loadNativeAdsCommon(binder: NativeAdBinder, callback: NativeAdCallback?) = loadNativeAd(binder)
        fun loadNativeAppLovinAd() = PHResult.Success(AppLovinNativeAd())
    }

    inner class Billing { fun queryPurchases() = record("queryPurchases") }
    inner class UiManager { fun init() = record("uiManager.init") }
    inner class RateHelper {
        fun showRateUi(activity: AppCompatActivity, theme: Int, callback: (() -> Unit)?) = record("showRateUi", activity, theme)
    }
    inner class RemoteConfig { fun refresh() = record("refresh") }
    inner class TimeCapping {
        suspend fun runCapped(block: suspend () -> Unit) = block()
        fun reset() = record("reset")
    }
    inner class TotoFeature {
        var result: PHResult<Any> = PHResult.Failure(IllegalStateException("no toto server"))
        fun getConfig() = result.also { record("getConfig") }
        fun onConfigLoaded() = record("onConfigLoaded")
    }
    class Preferences {
        val values = mutableMapOf<String, Long>()
        fun put(key: String, value: Long) { values[key] = value }
        fun putLong(key: String, value: Long) = put(key, value)
    }
    class HappyMoment {
        var active = false
        fun setInProgress(inProgress: Boolean) { active = inProgress }
    }

    companion object {
        private var instance: PremiumHelper? = null
        /** A fresh helper, as the app starts one once. */
        @JvmStatic fun initialize() = PremiumHelper().also { instance = it }
        @JvmStatic fun getInstance() = instance ?: initialize()
    }
}

data class Offer(val sku: String?)

class PremiumHelperDialogs {
    object Dialogs { fun show(context: Context) = PremiumHelper.getInstance().record("showDialogs", context) }
}

fun isExcludedActivity(activity: Activity) = activity.javaClass in PremiumHelper.getInstance().excludedActivities
