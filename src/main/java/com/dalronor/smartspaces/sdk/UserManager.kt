package com.dalronor.smartspaces.sdk

import androidx.lifecycle.LiveData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.model.User

/**
 * The user's session: logging in (password, OAuth redirect, external token), the password, logging
 * out, and the session's status and user.
 */
interface UserManager {
    val statusLiveData: LiveData<Status>

    val userLiveData: LiveData<Response<User, Void>>

    suspend fun usernamePasswordLogin(username: String, password: String): Result<Unit>

    suspend fun oAuthLogin(redirectedUri: String): Result<Unit>

    suspend fun externalTokenLogin(authenticationToken: String): Result<Unit>

    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit>

    fun logout()

    sealed class Status {
        object Initializing : Status()
        object Ready : Status()
        data class LoggingOut(val reason: LogoutReason, val message: String?) : Status()
        data class NotLoggedIn(val reason: LogoutReason?, val message: String?) : Status()
    }

    /** Why a session ended: the user logged out, or the backend ended it (token, encryption). */
    enum class LogoutReason { User, Forced, EncryptionFailed }
}
