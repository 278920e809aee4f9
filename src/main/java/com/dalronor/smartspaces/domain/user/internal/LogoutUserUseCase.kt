package com.dalronor.smartspaces.domain.user.internal

/**
 * Nothing is returned, so callers cannot observe whether the logout failed.
 */
internal interface LogoutUserUseCase {

    /**
     * Execute that removes the user from the device.
     */
    suspend fun execute()

}
