// Stands in for the premium helper's relaunch screen RelaunchPremiumActivity and its ActivitySwitchCoordinator
// (skip flags, happy-moment mark and ignored fragment classes).
package com.telriro.premiumhelper.ui.relaunch

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

class RelaunchPremiumActivity : AppCompatActivity()

class ActivitySwitchCoordinator {
    var skipNextTransitionInterstitial = false
    var skipNextFragmentInterstitial = false
    var happyMomentCalled = false
    val ignoredFragments = mutableSetOf<Class<*>>()
    fun hasHappyMomentBeenCalled() = happyMomentCalled
    fun isIgnoredFragment(fragment: Fragment) = fragment.javaClass in ignoredFragments

    companion object {
        const val TAG = "ActivitySwitchCoordinator"
    }
}
