/*
 * Robolectric tests that drive the premium helper's Java-facing wrappers and check their effects
 * through the helper's list of recorded calls. Each entry in that list is the method name followed
 * by its arguments, so assertions compare whole lists in order. Coroutine work goes through the
 * static run, start, idle and await helpers. idle is given a count of milliseconds, and tests step
 * it to show exactly when a delayed call appears.
 */
package com.telriro.premiumhelper;

import static com.telriro.premiumhelper.Coroutines.await;
import static com.telriro.premiumhelper.Coroutines.idle;
import static com.telriro.premiumhelper.Coroutines.run;
import static com.telriro.premiumhelper.Coroutines.start;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.android.gms.ads.nativead.NativeAd;
import com.telriro.ads.nativead.NativeAdBinder;
import com.telriro.premiumhelper.configuration.Configuration;
import com.telriro.premiumhelper.configuration.testy.TestyUtils;
import com.telriro.premiumhelper.performance.StartupPerformanceTracker;
import com.telriro.premiumhelper.ui.relaunch.*;
import com.telriro.premiumhelper.ui.settings.*;
import com.telriro.premiumhelper.ui.settings.secret.*;
import com.telriro.premiumhelper.util.PHResult;
import com.telriro.premiumhelper.util.ShakeDetector;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Deferred;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TelriroHelperTest {
    /**
     * JUnit creates a new instance for every test method, so initialize runs once per test.
     */
    private final PremiumHelper helper = PremiumHelper.initialize();
    /**
     * Held by reference, not copied: tests clear it and later compare it, so each assertion sees
     * every call appended since the last clear.
     */
    private final List<List<Object>> calls = helper.getCalls();

    /**
     * Added to the helper's excluded set in the first test; neither next-activity lambda records a
     * call for it.
     */
    public static class Excluded extends AppCompatActivity {}

    /**
     * Creates the activity without driving its lifecycle, which is enough where the code only
     * needs the instance or its class.
     */
    private static <T extends Activity> T activity(Class<T> type) {
        return Robolectric.buildActivity(type).get();
    }

    @Test
    public void interstitialAndHappyMomentRulesSkipWhatTheyShould() {
        AppCompatActivity normal = activity(AppCompatActivity.class);
        ActivitySwitchCoordinator coordinator = new ActivitySwitchCoordinator();
        OnActivityCreatedFragmentCallback onFragment = new OnActivityCreatedFragmentCallback(coordinator, normal);
        Fragment fragment = new Fragment();
        // With both skip flags set, the first callback consumes only the transition flag and the
        // second only the fragment flag, so two invocations pass without an interstitial.
        coordinator.setSkipNextTransitionInterstitial(true);
        coordinator.setSkipNextFragmentInterstitial(true);
        onFragment.invoke(fragment);
        assertFalse(coordinator.getSkipNextTransitionInterstitial());
        assertTrue(coordinator.getSkipNextFragmentInterstitial());
        onFragment.invoke(fragment);
        assertFalse(coordinator.getSkipNextFragmentInterstitial());
        // A happy moment in progress, and then an ignored fragment class, each keep the callback
        // from asking for an interstitial, as the empty list below shows.
        coordinator.setHappyMomentCalled(true);
        onFragment.invoke(fragment);
        coordinator.setHappyMomentCalled(false);
        coordinator.getIgnoredFragments().add(Fragment.class);
        onFragment.invoke(fragment);
        assertTrue(calls.isEmpty());
        coordinator.getIgnoredFragments().clear();
        // With no flag, no happy moment and no ignored class left, the callback asks once to show
        // an interstitial for the activity it was built with.
        onFragment.invoke(fragment);
        assertEquals(singletonList(asList("showInterstitial", normal)), calls);

        calls.clear();
        helper.getExcludedActivities().add(Excluded.class);
        Activity plain = activity(Activity.class);
        // The expected calls show both lambdas skip the excluded type and the relaunch screen,
        // only the interstitial lambda acts on the plain Activity, and the happy moment carries
        // its 300 argument.
        List<Activity> next = asList(activity(Excluded.class), activity(RelaunchPremiumActivity.class), normal, plain);
        for (Activity a : next) new ShowInterstitialAdOnNextActivityLambda(helper).invoke(a);
        for (Activity a : next) new ShowHappyMomentOnNextActivityLambda(helper, 300).invoke(a);
        assertEquals(asList(asList("showInterstitialAd", normal), asList("showInterstitialAd", plain),
                asList("showHappyMoment", normal, 300)), calls);

        calls.clear();
        // With the delay at 500 nothing shows at 499 ms, the rate UI shows at 500, and the active
        // flag then stays on for another 1000 ms before clearing.
        helper.getHappyMoment().setInProgress(true);
        start((s, c) -> OnHappyMomentKt.onHappyMoment(helper, 500, normal, 7, null, c));
        idle(499);
        assertTrue(calls.isEmpty());
        idle(1);
        assertEquals(singletonList(asList("showRateUi", normal, 7)), calls);
        idle(999);
        assertTrue(helper.getHappyMoment().getActive());
        idle(1);
        assertFalse(helper.getHappyMoment().getActive());
    }

    @Test
    public void settingsActionsReachTheHelperOnlyFromTheRightContext() throws Exception {
        SettingsApi api = new SettingsApi();
        Bundle args = new Bundle();
        args.putString("from", "settings");
        // assertSame proves the fragment holds the very Bundle the config was built with.
        assertSame(args, api.createFragment(new SettingsConfig(args)).getArguments());

        AppCompatActivity activity = activity(AppCompatActivity.class);
        // Each action runs with the application context and then with an activity; the expected
        // calls name only the activity, so the application context leads to no helper call.
        for (Context context : asList(RuntimeEnvironment.getApplication(), activity)) {
            api.openCmpDialog(context);
            api.rateApp(context);
            api.openPaywall(context, "settings");
            api.openOffer(context);
            api.contactSupport(context, "help@example.com", "Hello");
        }
        // idle(0) lets queued work run before the calls are compared, without moving time forward.
        idle(0);
        assertEquals(asList(asList("showCmpDialog", activity), asList("showRateDialog", activity),
                asList("showPaywall", activity.getSupportFragmentManager(), "settings"), asList("showOffer", activity)), calls);
        // Support contact never reaches the helper; it starts a mailto intent on the activity,
        // with the text as the subject.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        api.openSettingsActivity(activity, new SettingsConfig(args));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PHSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("settings", settings.getStringExtra("from"));

        api.openHelperDialog(activity);
        // Index 4 because the four calls above are still in the list.
        assertEquals(asList("showDialogs", activity), calls.get(4));

        // The flag is set for this call only and reset before the assertion. The start can happen
        // later, so await polls until an activity start is queued.
        TestyUtils.INSTANCE.setEnabled(true);
        api.openSecretSettings(activity);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        TestyUtils.INSTANCE.setEnabled(false);
        assertEquals(PhSecretSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hideIfNonPremiumObserverShowsItsViewToUnpaidUser() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Starting hidden means the VISIBLE check proves the observer changed it for a non-premium
        // user.
        view.setVisibility(View.GONE);
        HideIfNonPremiumObserver observer = new HideIfNonPremiumObserver();
        observer.setView(view);
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class);
        controller.get().getLifecycle().addObserver(observer);
        controller.setup();
        assertEquals(View.VISIBLE, view.getVisibility());
        helper.setPremium(true);
        // Pausing and resuming replays the lifecycle, after which the observer has hidden the view
        // for the now premium user.
        controller.pause().resume();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void startUpAndConfigActionsDoTheirSteps() throws Exception {
        // While the feature gives no success result, a fetch only asks for the config and leaves
        // preferences empty.
        run((s, c) -> new ConfigFetchAction(helper).invoke(s, c));
        assertEquals(singletonList(singletonList("getConfig")), calls);
        assertTrue(helper.getPreferences().getValues().isEmpty());
        helper.getTotoFeature().setResult(new PHResult.Success<>("config"));
        // After success, the second fetch records getConfig, reset and refresh; subList(2, 4)
        // skips the two getConfig entries at indexes 0 and 1.
        run((s, c) -> new ConfigFetchAction(helper).invoke(s, c));
        assertEquals(asList(singletonList("reset"), singletonList("refresh")), calls.subList(2, 4));
        assertTrue(helper.getStorage().getValues().containsKey("toto_get_config_timestamp"));

        calls.clear();
        helper.getPreferences().getValues().clear();
        StartupPerformanceTracker tracker = StartupPerformanceTracker.getInstance();
        // Read first so the check below can tell that the success and failure handlers together
        // add 2 to the tracker's count.
        int ends = tracker.getTotoConfigEnds();
        new TotoConfigSuccess(helper).invoke("config");
        assertEquals(singletonList(singletonList("onConfigLoaded")), calls);
        assertTrue(helper.getPreferences().getValues().containsKey("toto_get_config_timestamp"));
        Ref.BooleanRef loaded = new Ref.BooleanRef();
        loaded.element = true;
        // The failure handler sets the loaded flag it was given to false.
        new TotoConfigFailure(loaded).invoke(new PHResult.Failure(new Exception("offline")));
        assertFalse(loaded.element);
        assertEquals(ends + 2, tracker.getTotoConfigEnds());

        // Both init waiters wait on the init-complete flow, the splash waiter runs on its own
        // timer, and the awaiter joins splash and init actions into one list.
        Deferred<Boolean> initActions = start((s, c) -> new InitActionsWaiter(helper).invoke(s, c));
        Deferred<PHResult<Unit>> initResult = start((s, c) -> new InitCompleteRxAction(helper).invoke(s, c));
        Deferred<Boolean> splash = start((s, c) -> new SplashTimeoutWaiter().invoke(s, c));
        Deferred<List<Boolean>> both = start((s, c) -> new InitCompleteAwaiter(splash, initActions).invoke(s, c));
        idle(1000);
        assertFalse(initActions.isCompleted() || initResult.isCompleted());
        // Setting the flow releases both init waiters at once, but the joined result still waits
        // for the splash timer, done after 500 more ms.
        helper.getInitCompleteFlow().setValue(true);
        idle(0);
        assertTrue(initActions.getCompleted());
        assertEquals(new PHResult.Success<>(Unit.INSTANCE), initResult.getCompleted());
        assertFalse(both.isCompleted());
        idle(500);
        assertEquals(asList(true, true), both.getCompleted());

        calls.clear();
        // The action finishes on another thread, so await polls until queryPurchases is recorded.
        new ProcessStartAction(helper).invoke();
        await(() -> !calls.isEmpty());
        assertEquals(singletonList(singletonList("queryPurchases")), calls);

        calls.clear();
        // Before the key is set, the wait records nothing; with ad_manager_async_init false it
        // waits for readiness, initializes ads and reports them initialized.
        run((s, c) -> AwaitAdManagerInitKt.awaitAdManagerInit(helper, c));
        assertTrue(calls.isEmpty());
        helper.configuration().getValues().put("ad_manager_async_init", false);
        run((s, c) -> AwaitAdManagerInitKt.awaitAdManagerInit(helper, c));
        run((s, c) -> AwaitInitializationKt.awaitInitialization(helper, c));
        run((s, c) -> GetPurchasesTaskKt.getPurchasesTask(helper, c));
        run((s, c) -> RemoteConfigTaskKt.remoteConfigTask(helper, c));
        run((s, c) -> TestyConfigTaskKt.testyConfigTask(helper, c));
        assertEquals(asList(singletonList("awaitReady"), singletonList("initializeAds"), singletonList("onAdsInitialized"),
                singletonList("fetchPurchases"), singletonList("fetchRemoteConfig"), singletonList("fetchTestyConfig")), calls);

        // These pin each wrapper's result for an empty helper: a true config, zero consumed, no
        // active purchases and no purchase history.
        assertTrue(run((s, c) -> TotoConfigTaskKt.totoConfigTask(helper, c)));
        assertEquals(new PHResult.Success<>(0), run((s, c) -> ConsumeAllRxKt.consumeAllRx(helper, c)));
        assertEquals(new PHResult.Success<>(Collections.emptyList()), run((s, c) -> GetActivePurchasesRxKt.getActivePurchasesRx(helper, c)));
        assertEquals(new PHResult.Success<>(false), run((s, c) -> HasHistoryPurchasesRxKt.hasHistoryPurchasesRx(helper, c)));
        Configuration.ConfigParam.StringParam sku = new Configuration.ConfigParam.StringParam("sku", "premium_yearly");
        assertEquals(new PHResult.Success<>(new Offer("premium_yearly")), run((s, c) -> GetOfferRxKt.getOfferRx(helper, sku, c)));
        // A null parameter still succeeds, with an offer whose sku is null.
        assertEquals(new PHResult.Success<>(new Offer(null)), run((s, c) -> GetOfferRxKt.getOfferRx(helper, null, c)));
        assertTrue(run((s, c) -> GetNativeAdmobAdRxKt.getNativeAdmobAdRx(helper, c)) instanceof NativeAd);
        assertTrue(run((s, c) -> LoadAndGetNativeAdmobAdRxKt.loadAndGetNativeAdmobAdRx(helper, c)) instanceof PHResult.Success);
        assertTrue(run((s, c) -> LoadNativeAppLovinAdRxKt.loadNativeAppLovinAdRx(helper, c)) instanceof PHResult.Success);
        // The requested count 2 reaches the helper unchanged.
        run((s, c) -> LoadNativeAdmobAdRxKt.loadNativeAdmobAdRx(helper, 2, c));
        assertEquals(asList("loadNativeAdmobAd", 2), calls.get(calls.size() - 1));
        Context ctx = RuntimeEnvironment.getApplication();
        NativeAdBinder binder = new NativeAdBinder(ctx, android.R.layout.simple_list_item_1);
        // simple_list_item_1 inflates to a TextView, so the success value is the view the binder
        // inflated.
        Object common = run((s, c) -> LoadNativeAdsCommonRxKt.loadNativeAdsCommonRx(helper, binder, null, c));
        assertTrue(((PHResult.Success<?>) common).getValue() instanceof TextView);
    }

    @Test
    public void shakeOpensMediationDebuggerOnlyInDebugWithAppLovinAndSecretManagerIsBuiltFromParts() {
        ShakeDetector shake = helper.shakeDetector();
        // The first call has debug mode off and the second has it on with shake debug off; after
        // both, the detector has no listener.
        SetupShakeDebugKt.setupShakeDebug(helper);
        helper.setDebugMode(true);
        SetupShakeDebugKt.setupShakeDebug(helper);
        assertNull(shake.getListener());
        // The provider is read when the shake happens: the same listener shows nothing at first
        // and shows the mediation debugger once AppLovin is set.
        helper.getAdManager().setShakeDebugEnabled(true);
        SetupShakeDebugKt.setupShakeDebug(helper);
        shake.getListener().onShake();
        assertTrue(calls.isEmpty());
        helper.getAdManager().setAdsProvider(Configuration.AdsProvider.APPLOVIN);
        shake.getListener().onShake();
        assertEquals(singletonList(singletonList("showMediationDebugger")), calls);

        calls.clear();
        // Building the manager enables the secret screen before initializing the UI manager. The
        // manager shares the helper's own billing, preferences and shake detector.
        PhSecretScreenManager manager = CreateSecretScreenManagerKt.createSecretScreenManager(helper);
        assertEquals(asList(singletonList("enableSecretScreen"), singletonList("uiManager.init")), calls);
        assertSame(helper.billing(), manager.getBilling());
        assertSame(helper.preferences(), manager.getPreferences());
        assertSame(shake, manager.getShakeDetector());
    }
}
