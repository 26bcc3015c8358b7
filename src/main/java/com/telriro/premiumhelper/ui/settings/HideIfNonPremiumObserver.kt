/*
 * Shows a view only to non-premium users, and checks again on each resume.
 */
package com.telriro.premiumhelper.ui.settings

import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.telriro.premiumhelper.PremiumHelper

class HideIfNonPremiumObserver : DefaultLifecycleObserver {

    /**
     * Must be assigned before the first onResume, or reading it throws.
     */
    lateinit var view : View

    override fun onResume(owner: LifecycleOwner) {
        view.isVisible = !PremiumHelper.getInstance().isPremium
    }
}
