/*
 * Declares the backend contract for reading the user as observable data and for changing the
 * password as a suspending call.
 */
package com.dalronor.smartspaces.backend.user

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.User

interface BackendUserRepository {

    fun getUser(): ObservableData<Response<User, Void>>

    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit>
}
