/*
 * Adapts a TwoArgAction to a plain Kotlin function of the requester and its permission-to-result
 * map, passing both arguments on unchanged.
 */
package com.telriro.permissions

internal class MultiplePermissionsRequesterOnDenied(private val action: TwoArgAction<MultiplePermissionsRequester, Map<String?, Boolean?>>) :
    (MultiplePermissionsRequester, Map<String?, Boolean?>) -> Unit {
    override fun invoke(
        multiplePermissionsRequester: MultiplePermissionsRequester,
        result: Map<String?, Boolean?>
    ) {
        action.invoke(multiplePermissionsRequester, result)
    }
}
