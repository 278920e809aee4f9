package com.dalronor.smartspaces.backend

import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult

/**
 * The token side of the session: renewal, expiry and the forced logout (AuthenticationRepository).
 */
interface RefreshAuthToken {
    fun forceLogout(message: String)

    fun isTokenExpired(): Boolean

    suspend fun refresh(): RefreshAuthTokenResult
}
