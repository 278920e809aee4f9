/*
 * Refreshes the auth token by delegating directly to UserRepository.
 */
package com.dalronor.smartspaces.domain.user.internal

class RefreshAuthTokenUseCase(
    private val userRepository: UserRepository,
) {

    suspend fun execute(): RefreshAuthTokenResult {
        return userRepository.refreshAuthToken()
    }

}
