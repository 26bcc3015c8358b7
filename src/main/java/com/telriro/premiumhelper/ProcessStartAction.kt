/*
 * Function object whose invoke starts purchase syncing in GlobalScope and returns at once, without
 * waiting for the sync.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ProcessStartAction(private val helper: PremiumHelper) : () -> Unit {
    override fun invoke() {
        GlobalScope.launch {
            helper.syncPurchasesOnStart()
        }
    }
}
