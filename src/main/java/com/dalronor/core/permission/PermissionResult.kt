package com.dalronor.core.permission

/**
 * [PermissionResult] is the result type for the permission requests.
 *
 */
sealed class PermissionResult {
    object Granted : PermissionResult()

    /**
     * Sealed, so callers can match either denial kind or any Denied.
     */
    sealed class Denied : PermissionResult() {
        object ShowRationale : Denied()
        object DoNotAskAgain : Denied()
    }
}
