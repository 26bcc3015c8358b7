/*
 * Enables the secret screen and initializes the UI manager before building a PhSecretScreenManager
 * from billing, preferences and the shake detector.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.ui.settings.secret.PhSecretScreenManager

fun PremiumHelper.createSecretScreenManager(): PhSecretScreenManager {
    enableSecretScreen()
    uiManager().init()
    return PhSecretScreenManager(
        billing = billing(),
        preferences = preferences(),
        shakeDetector = shakeDetector()
    )
}
