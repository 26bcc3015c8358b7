// Stands in for the premium helper's TestyUtils (whether the Testy QA tool is on): off unless set.
package com.telriro.premiumhelper.configuration.testy

import android.content.Context

object TestyUtils {
    @Volatile var enabled = false
    fun isEnabled(context: Context) = enabled
}
