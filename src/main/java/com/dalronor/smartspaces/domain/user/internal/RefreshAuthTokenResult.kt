/*
 * Refresh outcomes: success, or nested failures (no token, or refresh refused) that callers can
 * match broadly or exactly.
 */
package com.dalronor.smartspaces.domain.user.internal

sealed class RefreshAuthTokenResult {
    object Success : RefreshAuthTokenResult()

    sealed class Failure : RefreshAuthTokenResult() {
        object AuthTokenNotAvailable : Failure()

        sealed class CouldNotRefresh : Failure() {
            object ForceLogout : CouldNotRefresh()
            object AuthTokenNotYetExpired : CouldNotRefresh()
        }
    }
}
