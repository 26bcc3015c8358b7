package com.telriro.premiumhelper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/** Runs suspend code from Java tests on the main looper, whose clock the test moves. */
final class Coroutines {
    interface Block<T> extends Function2<CoroutineScope, Continuation<? super T>, Object> {}

    static <T> Deferred<T> start(Block<T> block) {
        return BuildersKt.async(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, block);
    }

    /** Runs the main looper's tasks for the next {@code ms} milliseconds. */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T> T run(Block<T> block) {
        Deferred<T> d = start(block);
        idle(0);
        return d.getCompleted();
    }

    /** Waits up to ten seconds for work on another thread, running what it posts to the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }
}
