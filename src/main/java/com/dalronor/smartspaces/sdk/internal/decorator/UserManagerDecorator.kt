/*
 * Wraps a UserManager so that callers keep one object: login, logout and password calls go to
 * instance(), and status comes from one merged LiveData. That LiveData follows whatever
 * statusLiveData the latest manager from instanceLiveData() exposes, swapping sources as the
 * manager changes.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.UserManager.Status
import com.dalronor.smartspaces.sdk.model.User

import org.koin.core.Koin

internal class UserManagerDecorator(first: UserManager) : AbstractDecorator<UserManager>(first), UserManager {

    private val status: LiveData<Status>

    init {
        val result = MediatorLiveData<Status>()
        result.addSource(
            instanceLiveData(),
            object : Observer<UserManager?> {
                // This is the status source currently feeding result. It is tracked so it can be
                // removed before the next one is added; otherwise two managers would both write to
                // result.
                private var source: LiveData<Status>? = null

                override fun onChanged(manager: UserManager?) {
                    val data = manager?.statusLiveData
                    // Skipping an unchanged source matters because adding the same LiveData again
                    // with a new observer would make MediatorLiveData throw.
                    if (source == data) return
                    source?.let { result.removeSource(it) }
                    source = data
                    if (data != null) {
                        // Each update is merged with the previous value, so LoggingOut(reason,
                        // message) followed by NotLoggedIn yields NotLoggedIn(reason, message).
                        result.addSource(data) { status ->
                            result.value = processStatus(status, result.value)
                        }
                    }
                }
            }
        )
        status = result
    }

    override suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> {
        return instance().changePassword(currentPassword, newPassword)
    }

    override suspend fun externalTokenLogin(authenticationToken: String): Result<Unit> {
        return instance().externalTokenLogin(authenticationToken)
    }

    override val statusLiveData: LiveData<Status> get() = status

    override val userLiveData: LiveData<Response<User, Void>> get() = nullValueOnSwap { it.userLiveData }

    override fun logout() = instance().logout()

    override suspend fun oAuthLogin(redirectedUri: String): Result<Unit> {
        return instance().oAuthLogin(redirectedUri)
    }

    override fun swap(koin: Koin) {
        // The replacement UserManager is resolved from Koin and passed to the inherited swap.
        swap(koin.get<UserManager>())
    }

    override suspend fun usernamePasswordLogin(username: String, password: String): Result<Unit> {
        return instance().usernamePasswordLogin(username, password)
    }

    companion object {

        // When a logout finishes, the reason and message of the logout are carried over
        internal fun processStatus(newStatus: Status, oldStatus: Status?): Status {
            return if (oldStatus is Status.LoggingOut && newStatus is Status.NotLoggedIn) {
                Status.NotLoggedIn(oldStatus.reason, oldStatus.message)
            } else {
                // Any other pair, including a NotLoggedIn with no LoggingOut before it, passes
                // through unchanged.
                newStatus
            }
        }
    }
}
