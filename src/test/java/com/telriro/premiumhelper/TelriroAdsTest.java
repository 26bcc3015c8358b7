/*
 * Tests the ad plumbing pieces directly: MaxError codes mapped to AdError values, AdEventForwarder
 * passing events to callbacks, PhAdsAdapter placing held ad views in RecyclerView rows, and loader
 * jobs filling AdLoader's lists and refs. Coroutine jobs are started on the main dispatcher and
 * only run when idle(0) advances the Robolectric main looper.
 */
package com.telriro.premiumhelper;

import static com.telriro.premiumhelper.Coroutines.idle;
import static com.telriro.premiumhelper.Coroutines.start;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.applovin.mediation.MaxError;
import com.telriro.ads.AdCallback;
import com.telriro.ads.AdError;
import com.telriro.ads.AdLoadError;
import com.telriro.ads.for_refactoring.interstitial.applovin.MaxErrorMappingKt;
import com.telriro.ads.nativead.NativeAdBinder;
import com.telriro.premiumhelper.billing.BillingEvent;
import com.telriro.premiumhelper.configuration.Configuration;
import com.telriro.premiumhelper.ui.phadsadapter.*;
import com.telriro.premiumhelper.util.TimeoutHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScopeKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelriroAdsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    static MaxError maxError(int code) {
        // A dynamic proxy whose getCode returns code and whose every other method returns "max
        // says " plus the code, so only getCode and methods that return a String can be called on
        // it.
        return (MaxError) Proxy.newProxyInstance(MaxError.class.getClassLoader(), new Class<?>[] {MaxError.class},
                (p, m, a) -> m.getName().equals("getCode") ? (Object) code : "max says " + code);
    }

    @Test
    public void maxErrorMapsEachListedCodeAndAnyOtherToUnknown() {
        // Each code pairs with the AdError at the same index: -5001 keeps the proxy's message
        // text, and 42, which is not in the mapping's list, becomes UnknownError(42).
        int[] codes = {-5001, -23, -1, -24, -1000, -1001, -1009, 204, 42};
        List<AdError> want = asList(new AdError.MessageError("max says -5001"), AdError.TimeoutError.INSTANCE,
                AdError.NoFillError.INSTANCE, AdError.AdNotReadyError.INSTANCE, AdError.NoNetworkError.INSTANCE,
                AdError.InvalidAdError.INSTANCE, AdError.NoInternetError.INSTANCE, AdError.AdLoadFailedError.INSTANCE,
                new AdError.UnknownError(42));
        List<AdError> got = new ArrayList<>();
        for (int code : codes) got.add(MaxErrorMappingKt.toAdError(maxError(code)));
        assertEquals(want, got);
    }

    @Test
    public void forwarderHandsEachEventOnAndFinishedCallbackEndsOnDismissOrError() {
        List<Object> got = new ArrayList<>();
        AdCallback callback = new AdCallback() {
            @Override public void onAdLoaded() { got.add("loaded"); }
            @Override public void onAdDismissed() { got.add("dismissed"); }
            @Override public void onAdError(AdLoadError error) { got.add(error); }
            @Override public void onAdImpression() { got.add("impression"); }
            @Override public void onAdClicked() { got.add("clicked"); }
        };
        AdEventForwarder forwarder = new AdEventForwarder(true, new TimeoutHandler(), callback, 1000);
        forwarder.onAdLoaded();
        forwarder.onAdImpression();
        forwarder.onAdClicked();
        forwarder.onAdError(AdError.NoFillError.INSTANCE);
        forwarder.onAdDismissed();
        // Every event reaches the plain callback in order, with the NoFillError converted to
        // AdLoadError(-1, "No fill", "undefined").
        assertEquals(asList("loaded", "impression", "clicked", new AdLoadError(-1, "No fill", "undefined"), "dismissed"), got);

        int[] finished = {0};
        AdEventForwarder toFinished = new AdEventForwarder(true, new TimeoutHandler(),
                new AdFinishedCallback(() -> { finished[0]++; return Unit.INSTANCE; }), 1000);
        toFinished.onAdLoaded();
        toFinished.onAdClicked();
        // AdFinishedCallback ignores load and click, then runs its function once for the dismiss
        // and once more for the error, giving two calls in all.
        assertEquals(0, finished[0]);
        toFinished.onAdDismissed();
        toFinished.onAdError(AdError.TimeoutError.INSTANCE);
        assertEquals(2, finished[0]);
    }

    @Test
    public void adapterPutsEachHeldAdViewInItsRowAndRebindsOnBillingEvent() {
        FrameLayout ad0 = new FrameLayout(ctx), ad1 = new FrameLayout(ctx);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Two held ad views and three rows: rows 0 and 1 must get ad0 and ad1 themselves, while
        // row 2 stays empty.
        ActivitySwitchState state = new ActivitySwitchState(asList(ad0, ad1), new Configuration(), activity, Collections.emptyList(), 0);
        PhAdsAdapter adapter = new PhAdsAdapter(state, CoroutineScopeKt.MainScope(), 3);
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(new LinearLayoutManager(ctx));
        list.setAdapter(adapter);
        int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { changes[0]++; }
        });
        for (int round = 0; round < 2; round++) {
            // Measuring and laying out at a fixed 300 by 900 makes the RecyclerView create and
            // bind its rows without any window.
            list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 300, 900);
            idle(0);
            assertRow(list, 0, ad0);
            assertRow(list, 1, ad1);
            assertRow(list, 2, null);
            // Only the first round sends a billing event through PurchaseCallback; it must cause
            // exactly one onChanged, and the second round checks that the rows bind the same again
            // after it.
            if (round == 0) new PurchaseCallback(adapter).invoke(new BillingEvent());
            assertEquals(1, changes[0]);
        }
        // A rebound row drops its earlier ad and takes no ad from a load that ends after the rebind.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(2);
        adapter.onBindViewHolder(row, 0);
        idle(0);
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 2);
        idle(0);
        assertEquals(0, ((ViewGroup) row.itemView).getChildCount());
    }

    private static void assertRow(RecyclerView list, int position, View ad) {
        // Checks a row's direct children: none when ad is null, otherwise exactly one, and it must
        // be that same view object.
        ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(ad == null ? 0 : 1, row.getChildCount());
        if (ad != null) assertSame(ad, row.getChildAt(0));
    }

    @Test
    public void loadersAddEachAdAndAskForTheNextAndSingleJobsFillTheirRef() {
        int layout = android.R.layout.simple_list_item_1;
        // simple_list_item_1 has a TextView as its root, which the instanceof checks below rely
        // on.
        AdLoader loader = new AdLoader(ctx, layout, new NativeAdBinder(ctx, layout), 3);
        // The four jobs are started together on the main dispatcher, and none of them runs until
        // idle(0) below drains the looper.
        start((s, c) -> new LoadNativeAdThenNext(loader, loader.getNativeAdBinder(), 0).invoke(c));
        start((s, c) -> new LoadBannerAdThenNext(loader, 1).invoke(c));
        Ref.ObjectRef<View> nativeView = new Ref.ObjectRef<>();
        Ref.ObjectRef<View> bannerView = new Ref.ObjectRef<>();
        start((s, c) -> new LoadSingleNativeAdViewJob(nativeView, loader).invoke(c));
        start((s, c) -> new LoadSingleBannerAdViewJob(loader, bannerView).invoke(c));
        idle(0);
        assertEquals(3, loader.getNativeAdViews().size());
        assertEquals(2, loader.getBannerViews().size());
        assertTrue(loader.getBannerViews().get(0) instanceof TextView);
        assertTrue(nativeView.element instanceof TextView);
        assertTrue(bannerView.element.getMeasuredHeight() > 0);
    }
}
