/*
 * Adapts a TwoArgAction to a Kotlin function of PermissionRequester and a Boolean flag, passing
 * both arguments on in order.
 */
package com.telriro.permissions

internal class PermissionRequesterOnPermanentlyDenied(private val action: TwoArgAction<PermissionRequester, Boolean>) :
    (PermissionRequester, Boolean) -> Unit {
    override fun invoke(
        permissionRequester: PermissionRequester,
        flag: Boolean
    ) {
        action.invoke(permissionRequester, flag)
    }
}
