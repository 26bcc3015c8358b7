/*
 * Suspending wrapper that returns fetchTotoConfig's Boolean result unchanged.
 */
package com.telriro.premiumhelper

suspend fun PremiumHelper.totoConfigTask(): Boolean {
    return fetchTotoConfig()
}
