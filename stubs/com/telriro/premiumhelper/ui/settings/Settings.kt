// Stands in for the premium helper's settings screen: SettingsConfig, SettingsFragment and PHSettingsActivity
// (start opens the given activity with the config's args).
package com.telriro.premiumhelper.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

class SettingsConfig(val args: Bundle?)

class SettingsFragment : Fragment()

class PHSettingsActivity : AppCompatActivity() {
    companion object {
        @JvmStatic fun start(context: Context, config: SettingsConfig, cls: Class<out Activity>) =
            context.startActivity(Intent(context, cls).putExtras(config.args ?: Bundle()))
    }
}
