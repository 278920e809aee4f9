/*
 * Holds the password-change form and moves it through a small state machine. The three setters
 * write MutableLiveData fields, and a mediator re-runs validation whenever any of them changes to
 * tell the view whether the change button is enabled. changePassword hides the keyboard, validates
 * again, sets PROCESSING and calls UserManager in viewModelScope. The success callback sets
 * SUCCESS and posts a one-off event; the failure callback posts the error's message, when it has
 * one, and returns to AWAITING_USER. The progress indicator is derived from the state, so it shows
 * only during PROCESSING.
 */
package com.dalronor.smartworkspace.app.screens.password

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import at.kimba.smartspaces.R
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.util.Event
import kotlinx.coroutines.launch

class ChangePasswordViewModel(
    private val userManager: UserManager,
    private val resources: Resources
) : ViewModel() {

    /**
     * AWAITING_USER is the initial state and the one that any validation returns to; PROCESSING
     * lasts from starting the request until a callback runs.
     */
    enum class State {
        AWAITING_USER, PROCESSING, SUCCESS
    }

    private val _errorMessage = MediatorLiveData<Event<String>>()
    val errorMessage: LiveData<Event<String>> = _errorMessage

    private val _onHideKeyboard = MutableLiveData<Event<Unit>>()
    val onHideKeyboard: LiveData<Event<Unit>> = _onHideKeyboard

    private val _onPasswordChangeSuccessful = MutableLiveData<Event<Unit>>()
    val onPasswordChangeSuccessful: LiveData<Event<Unit>> = _onPasswordChangeSuccessful

    private val _currentPassword = MutableLiveData("")
    private val _newPassword = MutableLiveData("")
    private val _newPasswordConfirmation = MutableLiveData("")

    /**
     * Must stay above the two derived properties because their initializers read _state, and
     * Kotlin runs property initializers in order; moved below them, it would still be null when
     * map is called.
     */
    private val _state = initState()

    val isPasswordChangeButtonEnabled = initIsChangePasswordButtonEnabled()
    val progressIndicatorVisibility = initBlockVisibility()

    private fun initBlockVisibility(): LiveData<Boolean> {
        return _state.map {
            when (it) {
                State.PROCESSING -> true
                else -> false
            }
        }
    }

    private fun initIsChangePasswordButtonEnabled(): LiveData<Boolean> {
        val result = MediatorLiveData<Boolean>()
        // The observer ignores the emitted value and rereads all three fields, so a change to any
        // one of them re-evaluates the whole form.
        val combiner = Observer<String> {
            val currentPassword = _currentPassword.value ?: ""
            val newPassword = _newPassword.value ?: ""
            val newPasswordConfirmation = _newPasswordConfirmation.value ?: ""

            result.value = isValidInput(currentPassword, newPassword, newPasswordConfirmation)
        }

        result.addSource(_currentPassword, combiner)
        result.addSource(_newPassword, combiner)
        result.addSource(_newPasswordConfirmation, combiner)

        return result
    }

    private fun initState(): MediatorLiveData<State> = MediatorLiveData<State>().apply {
        value = State.AWAITING_USER
    }

    private fun isValidInput(
        currentPassword: String,
        newPassword: String,
        newPasswordConfirmation: String
    ) : Boolean {
        // Validation has a side effect: editing a field after SUCCESS or during PROCESSING sets
        // the state back to AWAITING_USER, which also hides the progress indicator.
        if(_state.value != State.AWAITING_USER) {
            _state.value = State.AWAITING_USER
        }

        // Both passwords need at least three non-blank characters, and the confirmation must equal
        // the new password; for example "abc", "abcd", "abcd" passes, while a current password of
        // "ab" fails.
        return currentPassword.isNotBlank() && currentPassword.length > 2
                && newPassword.isNotBlank() && newPassword.length > 2
                && newPasswordConfirmation.isNotBlank()
                && newPassword == newPasswordConfirmation
    }

    /**
     * Called from the coroutine when UserManager reports an error; an error with no message only
     * resets the state.
     */
    internal fun onChangePasswordFailed(error: Throwable) {
        error.message?.let {
            setError(it)
        }
        _state.value = State.AWAITING_USER
    }

    internal fun onChangePasswordSuccess() {
        _state.value = State.SUCCESS
        _onPasswordChangeSuccessful.value = Event(Unit)
    }

    private fun setError(message: String) {
        _errorMessage.value = Event(message)
    }

    fun changePassword() {
        // The keyboard is hidden before validation, so it closes even when the input is rejected.
        _onHideKeyboard.value = Event(Unit)

        val currentPassword = _currentPassword.value ?: ""
        val newPassword = _newPassword.value ?: ""
        val newPasswordConfirmation = _newPasswordConfirmation.value ?: ""

        // On failure the state stays AWAITING_USER, an error message is posted and no request
        // starts.
        if (!isValidInput(currentPassword, newPassword, newPasswordConfirmation)) {
            setError(resources.getString(R.string.label_password_no_match))
            return
        }

        _state.value = State.PROCESSING

        // Runs in viewModelScope, so the request and its callbacks are cancelled once the
        // ViewModel is cleared.
        viewModelScope.launch {
            userManager.changePassword(
                currentPassword,
                newPassword
            )
                .onSuccess { onChangePasswordSuccess() }
                .onError { onChangePasswordFailed(it) }
        }
    }

    /**
     * The setters are the only writers of the input fields, and each write feeds the
     * button-enabled mediator.
     */
    fun setCurrentPassword(currentPassword: String) {
        _currentPassword.value = currentPassword
    }

    fun setNewPassword(newPassword: String) {
        _newPassword.value = newPassword
    }

    fun setNewPasswordConfirmation(newPasswordConfirmation: String) {
        _newPasswordConfirmation.value = newPasswordConfirmation
    }
}
