/*
 * Runs totoFeature.getConfig() through timeCappingSuspendable.runCapped. In its onSuccess block it
 * resets that capping, stores the current time under toto_get_config_timestamp, then refreshes
 * remote config.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.util.onSuccess
import kotlinx.coroutines.CoroutineScope

/**
 * Action that fetches toto config and refreshes remote config
 */
internal class ConfigFetchAction(
    private val helper: PremiumHelper,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        helper.timeCappingSuspendable.runCapped {
            helper.totoFeature.getConfig().onSuccess {
                helper.timeCappingSuspendable.reset()
                helper.storage.putLong("toto_get_config_timestamp", System.currentTimeMillis())
                helper.remoteConfig.refresh()
            }
        }
    }
}
