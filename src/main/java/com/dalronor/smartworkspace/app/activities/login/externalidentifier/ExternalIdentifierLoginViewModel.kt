/*
 * Token login: a blank token is rejected at once; otherwise one login runs at a time in
 * viewModelScope while progress shows. Outcomes are delivered wrapped in Event, with the error as
 * a string resource id. The push token is registered only after a successful login.
 */
package com.dalronor.smartworkspace.app.activities.login.externalidentifier

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.kimba.smartspaces.R
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.util.Event
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The login with an external identifier (token): the error to show as a string resource, the
 * state once logged in; after a login the push token is registered.
 */
class ExternalIdentifierLoginViewModel(
    private val userManager: UserManager,
    @Suppress("UNUSED_PARAMETER") resources: Resources,
    private val registerFirebaseDeviceTokenUseCase: RegisterFirebaseDeviceTokenUseCase
) : ViewModel() {

    enum class State { Successful }

    private val _showProgress = MutableLiveData(false)
    val showProgress: LiveData<Boolean> = _showProgress

    private val _showError = MutableLiveData<Event<Int>>()
    val showError: LiveData<Event<Int>> = _showError

    private val _state = MutableLiveData<Event<State>>()
    val state: LiveData<Event<State>> = _state

    fun externalLogin(token: String) {
        // Checked before the progress guard, so a blank token reports an error even while a login
        // runs.
        if (token.isBlank()) {
            _showError.value = Event(R.string.login_error_empty_field)
            return
        }
        // A login already running swallows a repeated call.
        if (_showProgress.value == true) return

        _showProgress.value = true
        viewModelScope.launch {
            // The token is trimmed, so " abc " is sent as "abc".
            userManager.externalTokenLogin(token.trim())
                .onSuccess {
                    _showProgress.value = false
                    _state.value = Event(State.Successful)
                    // Runs after state is set, so the screen learns of the login before
                    // registration starts.
                    registerFirebaseDeviceTokenUseCase.execute()
                }
                .onError { error ->
                    _showProgress.value = false
                    _showError.value = Event(R.string.login_error_token_failed)
                    Timber.e(error)
                }
        }
    }
}
