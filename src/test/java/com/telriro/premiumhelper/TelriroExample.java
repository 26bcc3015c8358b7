/*
 * Runs a few premium helper entry points from a plain main method and prints each result, with no
 * assertions. It takes the shared helper instance and blocks on three suspend wrappers through
 * runBlocking. It then maps four ad error codes through the error mapping and forwards one no-fill
 * error to a callback that prints it. Last, it prints the calls the helper recorded along the way.
 */
package com.telriro.premiumhelper;

import com.applovin.mediation.MaxError;
import com.telriro.ads.AdCallback;
import com.telriro.ads.AdLoadError;
import com.telriro.ads.for_refactoring.interstitial.applovin.MaxErrorMappingKt;
import com.telriro.premiumhelper.util.TimeoutHandler;
import java.lang.reflect.Proxy;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Calls the premium helper library against its stand-in core and prints what came back. */
public class TelriroExample {
    public static void main(String[] args) throws Exception {
        PremiumHelper helper = PremiumHelper.getInstance();
        System.out.println("isPremium: " + helper.isPremium());
        // Each wrapper is a Kotlin suspend function, so Java passes the continuation as the last
        // argument; runBlocking blocks main until it returns.
        System.out.println("consumeAllRx: " + BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> ConsumeAllRxKt.consumeAllRx(helper, c)));
        System.out.println("hasHistoryPurchasesRx: " + BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> HasHistoryPurchasesRxKt.hasHistoryPurchasesRx(helper, c)));
        System.out.println("totoConfigTask: " + BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> TotoConfigTaskKt.totoConfigTask(helper, c)));
        for (int code : new int[] {-5001, 204, -1009, 7}) {
            // A dynamic proxy supplies the MaxError: getCode returns the loop's code and every
            // other method returns the text "load failed", so only a String-returning method
            // besides getCode can be called on it.
            MaxError error = (MaxError) Proxy.newProxyInstance(MaxError.class.getClassLoader(), new Class<?>[] {MaxError.class},
                    (p, m, a) -> m.getName().equals("getCode") ? (Object) code : "load failed");
            System.out.println("MaxError " + code + " -> " + MaxErrorMappingKt.toAdError(error));
        }
        AdEventForwarder forwarder = new AdEventForwarder(true, new TimeoutHandler(), new AdCallback() {
            @Override public void onAdError(AdLoadError error) { System.out.println("AdCallback got: " + error); }
        }, 1000);
        forwarder.onAdError(com.telriro.ads.AdError.NoFillError.INSTANCE);
        System.out.println("calls on the helper: " + helper.getCalls());
    }
}
