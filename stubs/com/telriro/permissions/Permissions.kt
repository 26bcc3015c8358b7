// Stands in for the premium helper's permission-requester base and its action types.
package com.telriro.permissions

import androidx.activity.result.ActivityResultLauncher

abstract class BasePermissionRequester {
    abstract fun getLauncher(): ActivityResultLauncher<*>?
}

interface OneArgAction<T> { fun invoke(arg: T) }
interface TwoArgAction<A, B> { fun invoke(first: A, second: B) }
interface ThreeArgAction<A, B, C> { fun invoke(first: A, second: B, third: C) }
