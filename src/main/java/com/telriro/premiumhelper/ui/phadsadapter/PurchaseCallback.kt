/*
 * Makes the ads adapter rebind its rows on any billing event, ignoring its contents.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import com.telriro.premiumhelper.billing.BillingEvent

class PurchaseCallback(private val adapter: PhAdsAdapter) : (BillingEvent) -> Unit {
    override fun invoke(event: BillingEvent) {
        adapter.notifyDataSetChanged()
    }
}
