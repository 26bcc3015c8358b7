/*
 * Adapts a OneArgAction to a Kotlin function of the requester, passing the call on unchanged.
 */
package com.telriro.permissions

internal class MultiplePermissionsRequesterOnGranted(private val action: OneArgAction<MultiplePermissionsRequester>) :
    (MultiplePermissionsRequester) -> Unit {
    override fun invoke(multiplePermissionsRequester: MultiplePermissionsRequester) {
        action.invoke(multiplePermissionsRequester)
    }
}
