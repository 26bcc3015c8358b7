/*
 * Failure callback for the Toto config load: it marks the end of that step in startup performance
 * tracking and sets the shared boolean ref to false.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.PHResult
import kotlin.jvm.internal.Ref

internal class TotoConfigFailure(private val result: Ref.BooleanRef) : (PHResult.Failure) -> Unit {
    override fun invoke(failure: PHResult.Failure) {
        StartupPerformanceTracker.getInstance().onTotoConfigEnd()
        result.element = false
    }
}
