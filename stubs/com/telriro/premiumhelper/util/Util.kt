// Stands in for the premium helper's util types, absent from the first commit: PHResult and onSuccess,
// TimeoutHandler, ShakeDetector (hands a shake to its listener) and ContactSupport (a mailto intent).
package com.telriro.premiumhelper.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

sealed class PHResult<out T> {
    data class Success<out T>(val value: T) : PHResult<T>()
    data class Failure(val error: Throwable) : PHResult<Nothing>()
}

inline fun <T> PHResult<T>.onSuccess(action: (T) -> Unit): PHResult<T> {
    if (this is PHResult.Success) action(value)
    return this
}

class TimeoutHandler

class ShakeDetector {
    var listener: OnShakeListener? = null
    fun setOnShakeListener(listener: OnShakeListener) { this.listener = listener }
    interface OnShakeListener { fun onShake() }
}

object ContactSupport {
    fun sendEmail(activity: Activity, email: String, subject: String?) =
        activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")).putExtra(Intent.EXTRA_SUBJECT, subject))
}
