// Stands in for Firebase Crashlytics (it needs a Firebase project): a recorded non-fatal is kept in `recorded`.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    val recorded: MutableList<Throwable> = java.util.Collections.synchronizedList(mutableListOf())
    fun recordException(e: Throwable) { recorded += e }

    companion object {
        private val instance = FirebaseCrashlytics()
        @JvmStatic fun getInstance() = instance
    }
}
