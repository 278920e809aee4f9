/*
 * Tracks the backend lifecycle as an observable status. init first sets a starting status from a
 * stored flag, then wires a watcher for encryption failure and a chain that waits for the auth
 * token, then the user, then the settings before reporting Ready. Reaching Ready stores the flag,
 * so the next start begins as Initializing instead of NotLoggedIn. Outside callers move the status
 * on login, forced logout and login failure.
 */
package com.dalronor.smartspaces.backend.observables

import android.content.SharedPreferences
import com.dalronor.encryption.EncryptionRepository
import com.dalronor.encryption.EncryptionStatus
import com.dalronor.observable.MutableObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.smartspaces.backend.BackendStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

class ObservableBackendStatus internal constructor(
    internal val sharedPreferences: SharedPreferences,
    private val encryptionRepository: EncryptionRepository,
    private val observableAuthToken: ObservableAuthToken,
    private val observableUser: ObservableUser,
    internal val observableAppSettings: ObservableAppSettings,
) {

    private val coroutineScopeMain = CoroutineScope(Dispatchers.Main + SupervisorJob())
    internal val mutableData = MutableObservableData<BackendStatus>()
    val data: ObservableData<BackendStatus> = mutableData
    /**
     * Guards so each nested observer is registered only once, even though outer callbacks fire on
     * every new token or user.
     */
    private var userObserverRegistered = false
    private var settingsObserverRegistered = false

    init {
        initialStatus()
        observeEncryptionFail()
        observerReady()
    }

    private fun initialStatus() {
        // The flag is set only after Ready was reached, so a stored session starts as
        // Initializing.
        val isLoggedIn = sharedPreferences.getBoolean("is_initialized", false)
        mutableData.value = if (isLoggedIn) {
            BackendStatus.Initializing
        } else {
            BackendStatus.NotLoggedIn
        }
    }

    private fun observeEncryptionFail() {
        // observeForever needs the main thread, so registration is launched there and happens
        // after init returns.
        coroutineScopeMain.launch {
            Timber.i("ObserveForever in forced main thread")
            encryptionRepository.status.observeForever {
                // Only failures change the status; other encryption statuses are ignored.
                if (it is EncryptionStatus.Fail) {
                    mutableData.value = BackendStatus.EncryptionFailed(it.message)
                }
            }
        }
    }

    // Ready once auth token, user and settings are all available
    private fun observerReady() {
        observableAuthToken.observeNotNull {
            if (!userObserverRegistered) {
                userObserverRegistered = true
                observableUser.userObserveNotNull {
                    if (!settingsObserverRegistered) {
                        settingsObserverRegistered = true
                        observableAppSettings.settingsObserveNotNull {
                            Timber.i("AuthToken, UserDevice, User and Settings loaded. Backend status = READY")
                            // apply writes the flag asynchronously; Ready is emitted on each
                            // non-null settings value, not only the first.
                            sharedPreferences.edit().putBoolean("is_initialized", true).apply()
                            mutableData.value = BackendStatus.Ready
                        }
                    }
                }
            }
        }
    }

    fun alreadyLoggedIn(): Boolean {
        // Only Initializing and Ready count as logged in; failed, forced-logout and not-logged-in
        // states do not.
        return data.value is BackendStatus.Initializing || data.value is BackendStatus.Ready
    }

    fun initializing() {
        // Sets the status directly; reaching Ready still depends on the observer chain wired in
        // init.
        mutableData.value = BackendStatus.Initializing
    }

    fun onForceLogout(message: String) {
        Timber.i("Force Logout: $message")
        mutableData.value = BackendStatus.ForceLogout(message)
    }

    fun onLoginFail(message: String) {
        mutableData.value = BackendStatus.LoginFailed(message)
    }
}
