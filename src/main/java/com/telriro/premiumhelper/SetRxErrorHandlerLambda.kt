/*
 * Function object that passes every Throwable it receives to helper.logger.d.
 */
package com.telriro.premiumhelper

private class SetRxErrorHandlerLambda(private val helper: PremiumHelper) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        helper.logger.d(e)
    }
}
