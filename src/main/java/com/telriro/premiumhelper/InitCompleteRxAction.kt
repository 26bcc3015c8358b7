/*
 * Wraps helper.awaitInitComplete() as a callable action. Invoking it suspends on that call and
 * returns its PHResult<Unit> unchanged.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.util.PHResult
import kotlinx.coroutines.CoroutineScope

/**
 * Action that awaits [PremiumHelper.awaitInitComplete] and returns [PHResult]
 */
internal class InitCompleteRxAction(private val helper: PremiumHelper) {

    suspend operator fun invoke(scope: CoroutineScope): PHResult<Unit> {
        return helper.awaitInitComplete()
    }
}
