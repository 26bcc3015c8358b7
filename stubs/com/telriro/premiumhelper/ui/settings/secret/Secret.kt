// Stands in for the premium helper's secret screen: PhSecretScreenManager (holds the parts it is built from)
// and PhSecretSettingsActivity (start opens it).
package com.telriro.premiumhelper.ui.settings.secret

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.ShakeDetector

class PhSecretScreenManager(
    val billing: PremiumHelper.Billing,
    val preferences: PremiumHelper.Preferences,
    val shakeDetector: ShakeDetector
)

class PhSecretSettingsActivity : AppCompatActivity() {
    companion object {
        @JvmStatic fun start(activity: Activity) = activity.startActivity(Intent(activity, PhSecretSettingsActivity::class.java))
    }
}
