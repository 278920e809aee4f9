package com.dalronor.smartworkspace.app.activities.pin

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import at.kimba.smartspaces.R
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.utils.LockedState
import com.dalronor.util.Event

/**
 * The PIN entry of the [Modes]: registering a new PIN (entered twice), verifying the PIN, or
 * changing it (the current PIN, then the new one twice). A PIN has the configuration's pinLength
 * digits; a PIN that was verified or saved unlocks the app.
 */
class PinViewModel(
    private val pinInput: PinInput,
    buildConfiguration: BuildConfiguration,
    private val resources: Resources,
    private val lockedState: LockedState,
    private val modes: Modes
) : ViewModel() {

    enum class Modes { REGISTER, VERIFY, CHANGE }

    private enum class Step { CURRENT, NEW, CONFIRM }

    val pinLength = buildConfiguration.pinLength

    private var step = if (modes == Modes.REGISTER) Step.NEW else Step.CURRENT

    private var newPin: Pin? = null

    private val _title = MutableLiveData(titleOf(step))
    val title: LiveData<String> = _title

    private val _error = MutableLiveData<Event<Int>>()

    /** The string resource of the error to show once. */
    val error: LiveData<Event<Int>> = _error

    private val _result = MutableLiveData<Event<PinResult>>()
    val result: LiveData<Event<PinResult>> = _result

    /** A PIN entered in full; a shorter or longer entry is ignored. */
    fun onPinEntered(value: String) {
        if (value.length != pinLength) return
        val pin = Pin(value)
        when (step) {
            Step.CURRENT -> pinInput.comparePin(pin) {
                when {
                    !this -> _error.value = Event(R.string.pin_error_wrong)
                    modes == Modes.VERIFY -> finish()
                    else -> moveTo(Step.NEW)
                }
            }
            Step.NEW -> {
                newPin = pin
                moveTo(Step.CONFIRM)
            }
            Step.CONFIRM -> if (pin == newPin) {
                pinInput.saveNewPin(pin)
                finish()
            } else {
                _error.value = Event(R.string.pin_error_no_match)
                moveTo(Step.NEW)
            }
        }
    }

    private fun moveTo(next: Step) {
        step = next
        _title.value = titleOf(next)
    }

    private fun finish() {
        lockedState.unlock()
        _result.value = Event(PinResult.SUCCESSFUL)
    }

    private fun titleOf(step: Step): String = when (step) {
        Step.CURRENT -> resources.getString(R.string.pin_title_enter, pinLength)
        Step.NEW -> resources.getString(R.string.pin_title_new, pinLength)
        Step.CONFIRM -> resources.getString(R.string.pin_title_confirm)
    }
}
