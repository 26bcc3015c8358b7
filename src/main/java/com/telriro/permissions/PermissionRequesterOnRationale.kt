/*
 * Wraps a OneArgAction as a Kotlin function over PermissionRequester; invoke passes its single
 * argument on.
 */
package com.telriro.permissions

internal class PermissionRequesterOnRationale(private val action: OneArgAction<PermissionRequester>) :
    (PermissionRequester) -> Unit {
    override fun invoke(permissionRequester: PermissionRequester) {
        action.invoke(permissionRequester)
    }
}
