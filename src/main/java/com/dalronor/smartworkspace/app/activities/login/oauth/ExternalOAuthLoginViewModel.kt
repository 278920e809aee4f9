/*
 * Runs an external OAuth login by passing the redirect URI to userManager.oAuthLogin in
 * viewModelScope. The outcome is published as one-shot Event values on onSuccess or errorMessage.
 * An AtomicBoolean gate lets only one login run at a time.
 */
package com.dalronor.smartworkspace.app.activities.login.oauth

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.kimba.smartspaces.R
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.util.Event
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import timber.log.Timber

class ExternalOAuthLoginViewModel(
    private val userManager: UserManager,
    resources: Resources,
    private val registerFirebaseDeviceTokenUseCase: RegisterFirebaseDeviceTokenUseCase
) : ViewModel() {

    /**
     * Set by login's compareAndSet and cleared on both outcomes, so a new attempt is possible
     * after success or failure.
     */
    private val isLoggingIn = AtomicBoolean(false)

    private val cancellation = MutableLiveData<Boolean>()

    private val _errorMessage = MutableLiveData<Event<String>>()
    val errorMessage: LiveData<Event<String>> = _errorMessage

    private val _onSuccess = MutableLiveData<Event<Unit>>()
    val onSuccess: LiveData<Event<Unit>> = _onSuccess

    /**
     * Resolved once at construction so the error path needs no Resources.
     */
    private val unknownError = resources.getString(R.string.unknown_error)

    private fun registerFirebaseDeviceToken() {
        registerFirebaseDeviceTokenUseCase.execute()
    }

    fun login(redirectUri: String) {
        // Ignore repeated calls while a login is already in progress
        if (!isLoggingIn.compareAndSet(false, true)) return

        viewModelScope.launch {
            userManager.oAuthLogin(redirectUri)
                .onSuccess {
                    isLoggingIn.set(false)
                    _onSuccess.value = Event(Unit)
                    // Runs only after a successful login, after observers are signalled.
                    registerFirebaseDeviceToken()
                }
                .onError { error ->
                    isLoggingIn.set(false)
                    // A null exception message falls back to the localized unknown_error text.
                    val errorMessageStr = error.message ?: unknownError
                    _errorMessage.postValue(Event(errorMessageStr))
                    Timber.e(error)
                }
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancellation.value = true
    }
}
