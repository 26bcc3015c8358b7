// Stands in for the premium helper's Configuration (its parameters and ads provider), absent from the
// first commit: a value put in `values` wins over the parameter's default.
package com.telriro.premiumhelper.configuration

class Configuration {
    val values = mutableMapOf<String, Any>()
    @Suppress("UNCHECKED_CAST")
    fun <T> get(param: ConfigParam<T>): T = (values[param.key] ?: param.default) as T

    sealed class ConfigParam<T>(val key: String, val default: T) {
        class StringParam(key: String, default: String) : ConfigParam<String>(key, default)
        class BooleanParam(key: String, default: Boolean) : ConfigParam<Boolean>(key, default)
    }

    enum class AdsProvider { ADMOB, APPLOVIN }

    companion object {
        @JvmField val AD_MANAGER_ASYNC_INIT = ConfigParam.BooleanParam("ad_manager_async_init", true)
    }
}
