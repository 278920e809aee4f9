package com.dalronor.smartworkspace.app.activities.login.internal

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
 * The username and password login: an empty field is marked on that field, a refused login shows
 * its error; after a login the push token is registered.
 */
class UsernameViewModel(
    private val userManager: UserManager,
    private val resources: Resources,
    private val registerFirebaseDeviceTokenUseCase: RegisterFirebaseDeviceTokenUseCase
) : ViewModel() {

    private val _showProgress = MutableLiveData(false)
    val showProgress: LiveData<Boolean> = _showProgress

    /** The string resource of the error shown on the username field, null for none. */
    val usernameError = MutableLiveData<Int?>()

    /** The string resource of the error shown on the password field, null for none. */
    val passwordError = MutableLiveData<Int?>()

    private val _errorMessage = MutableLiveData<Event<String>>()
    val errorMessage: LiveData<Event<String>> = _errorMessage

    private val _onSuccess = MutableLiveData<Event<Unit>>()
    val onSuccess: LiveData<Event<Unit>> = _onSuccess

    fun login(username: String, password: String) {
        usernameError.value = R.string.login_error_empty_field.takeIf { username.isBlank() }
        passwordError.value = R.string.login_error_empty_field.takeIf { password.isEmpty() }
        if (username.isBlank() || password.isEmpty() || _showProgress.value == true) return

        _showProgress.value = true
        viewModelScope.launch {
            userManager.usernamePasswordLogin(username.trim(), password)
                .onSuccess {
                    _showProgress.value = false
                    _onSuccess.value = Event(Unit)
                    registerFirebaseDeviceTokenUseCase.execute()
                }
                .onError { error ->
                    _showProgress.value = false
                    // a failure without a message still shows the generic unknown-error text
                    _errorMessage.value = Event(error.message ?: resources.getString(R.string.unknown_error))
                    Timber.e(error)
                }
        }
    }
}
