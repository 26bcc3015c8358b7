/*
 * Adapts a TwoArgAction to a Kotlin function of the requester and a list of permission names,
 * which may hold nulls, passing both on unchanged.
 */
package com.telriro.permissions

internal class MultiplePermissionsRequesterOnRationale(private val action: TwoArgAction<MultiplePermissionsRequester, List<String?>>) :
    (MultiplePermissionsRequester, List<String?>) -> Unit {
    override fun invoke(
        multiplePermissionsRequester: MultiplePermissionsRequester,
        permissions: List<String?>
    ) {
        action.invoke(multiplePermissionsRequester, permissions)
    }
}
