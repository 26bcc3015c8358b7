/*
 * Suspending extension that passes the optional SKU parameter to getOffer and returns its PHResult
 * unchanged.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.PHResult

suspend fun PremiumHelper.getOfferRx(skuParam: Configuration.ConfigParam.StringParam?): PHResult<Offer> = getOffer(skuParam)
