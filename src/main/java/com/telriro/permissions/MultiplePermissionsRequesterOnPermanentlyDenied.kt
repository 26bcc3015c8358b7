/*
 * Adapts a ThreeArgAction to a Kotlin function of the requester, its permission-to-result map and
 * a Boolean flag, passing all three arguments on in the same order.
 */
package com.telriro.permissions

internal class MultiplePermissionsRequesterOnPermanentlyDenied(
    private val action: ThreeArgAction<MultiplePermissionsRequester, Map<String?, Boolean?>, Boolean>
) :
    (MultiplePermissionsRequester, Map<String?, Boolean?>, Boolean) -> Unit {
    override fun invoke(
        multiplePermissionsRequester: MultiplePermissionsRequester,
        result: Map<String?, Boolean?>,
        flag: Boolean
    ) {
        action.invoke(multiplePermissionsRequester, result, flag)
    }
}
