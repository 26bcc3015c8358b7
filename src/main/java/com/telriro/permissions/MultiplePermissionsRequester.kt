/*
 * Supplies BasePermissionRequester with a launcher that takes an array of permission strings;
 * getLauncher may return null.
 */
package com.telriro.permissions

import androidx.activity.result.ActivityResultLauncher

public class MultiplePermissionsRequester : BasePermissionRequester() {
    private var permissionsLauncher: ActivityResultLauncher<Array<String>>? = null

    override fun getLauncher(): ActivityResultLauncher<*>? = permissionsLauncher
}
