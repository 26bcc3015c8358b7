/*
 * Exposes settings actions that hand off to PremiumHelper, ContactSupport, the helper dialogs and
 * the settings screens. Several cast the given Context to Activity or AppCompatActivity and do
 * nothing when it is neither.
 */
package com.telriro.premiumhelper.ui.settings

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.PremiumHelperDialogs
import com.telriro.premiumhelper.configuration.testy.TestyUtils
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsActivity
import com.telriro.premiumhelper.util.ContactSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds API and navigation actions that can be called from outside
 * */
class SettingsApi {
    fun createFragment(config: SettingsConfig): SettingsFragment {
        return SettingsFragment().apply {
            // The config's args become the fragment arguments, which Android keeps when it
            // recreates the fragment.
            arguments = config.args
        }
    }

    fun openCmpDialog(context: Context) {
        (context as? AppCompatActivity)?.lifecycleScope?.launch {
            PremiumHelper.getInstance().showCmpDialog(context as AppCompatActivity)
        }
    }

    fun contactSupport(context: Context, email: String, subject: String?) {
        (context as? Activity)?.let {
            ContactSupport.sendEmail(it, email, subject)
        }
    }

    fun rateApp(context: Context) {
        (context as? Activity)?.let {
            PremiumHelper.getInstance().showRateDialog(it)
        }
    }

    fun openPaywall(context: Context, source: String) {
        (context as? AppCompatActivity)?.supportFragmentManager?.let {
            PremiumHelper.getInstance().showPaywall(it, source = source)
        }
    }

    fun openSecretSettings(activity: AppCompatActivity) {
        // TestyUtils is checked on the IO dispatcher, and the secret settings screen opens only if
        // it reports enabled.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            if (TestyUtils.isEnabled(activity)) {
                PhSecretSettingsActivity.start(activity)
            }
        }
    }

    fun openSettingsActivity(context: Context, config: SettingsConfig) {
        PHSettingsActivity.start(context, config, PHSettingsActivity::class.java)
    }

    fun openHelperDialog(context: Context) {
        PremiumHelperDialogs.Dialogs.show(context)
    }

    fun openOffer(context: Context) {
        (context as? Activity)?.let {
            PremiumHelper.getInstance().showOffer(it)
        }
    }
}
