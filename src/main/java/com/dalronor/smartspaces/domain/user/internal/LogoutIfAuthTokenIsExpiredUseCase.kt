/*
 * Asks UserRepository whether the token is expired and forces a logout only when it is. Runs
 * synchronously on the caller's thread.
 */
package com.dalronor.smartspaces.domain.user.internal

import timber.log.Timber

internal class LogoutIfAuthTokenIsExpiredUseCase(
    private val userRepository: UserRepository,
) {

    fun execute() {
        val isAuthTokenExpired = userRepository.isAuthTokenExpired()

        Timber.d("isAuthTokenExpired: $isAuthTokenExpired")

        if (isAuthTokenExpired) {
            userRepository.forceLogout("AuthToken is expired")
        }
    }

}
