/*
 * Supplies BasePermissionRequester with a launcher that takes one permission string; getLauncher
 * may return null.
 */
package com.telriro.permissions

import androidx.activity.result.ActivityResultLauncher

public class PermissionRequester : BasePermissionRequester() {
    private var permissionLauncher: ActivityResultLauncher<String>? = null

    override fun getLauncher(): ActivityResultLauncher<*>? = permissionLauncher
}
