// Stands in for the premium helper's StartupPerformanceTracker: counts the ends of the toto config step.
package com.telriro.premiumhelper.performance

class StartupPerformanceTracker private constructor() {
    var totoConfigEnds = 0
    fun onTotoConfigEnd() { totoConfigEnds++ }

    companion object {
        private val instance = StartupPerformanceTracker()
        @JvmStatic fun getInstance() = instance
    }
}
