package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result

/**
 * isAuthTokenExpired and forceLogout do not suspend, so LogoutIfAuthTokenIsExpiredUseCase calls
 * them without a coroutine.
 */
interface UserRepository {

    /**
     * login a user using a username and password,
     */
    suspend fun usernamePasswordLogin(username: String, password: String): Result<Unit>

    /**
     * Login results carry no data, only success or an error.
     */
    suspend fun externalTokenLogin(authenticationToken: String): Result<Unit>

    suspend fun oAuthLogin(redirectedUri: String): Result<Unit>

    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit>

    suspend fun getUser(): Result<User>

    /**
     * Refresh the auth token
     */
    suspend fun refreshAuthToken(): RefreshAuthTokenResult

    /**
     * Whether the auth token is expired
     */
    fun isAuthTokenExpired(): Boolean

    /**
     * Log out the user from this device
     */
    fun forceLogout(reason: String)

}
