/*
 * Turns the opening responses of the unit controller into three screen states, and cancels the
 * opening when the view model is cleared.
 */
package com.dalronor.locker.opening

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit

/** Opens the booked box; leaving the screen cancels a running opening. */
class LockerOpeningViewModel(
    unit: IotUnit,
    unitController: UnitController
) : ViewModel() {

    sealed class State {
        /**
         * progress may be null; the fragment then shows its searching text.
         */
        data class Opening(val progress: OpeningProgress?) : State()
        object Opened : State()
        data class Failed(val exception: Throwable?) : State()
    }

    /**
     * Handed to openLiveData, so onCleared can stop that same opening.
     */
    private val cancellationSignal = CancellationSignal()

    /**
     * EXECUTING maps to Opening, SUCCESS to Opened and FAIL to Failed. The mapping runs only while
     * state has an observer.
     */
    val state: LiveData<State> = unitController.openLiveData(unit, cancellationSignal).map { response ->
        when (response.status) {
            Response.Status.EXECUTING -> State.Opening(response.progress)
            Response.Status.SUCCESS -> State.Opened
            Response.Status.FAIL -> State.Failed(response.exception)
        }
    }

    /**
     * onCleared runs when the owner is gone for good, not on a configuration change, so rotating
     * the screen does not cancel the opening.
     */
    override fun onCleared() {
        cancellationSignal.cancel()
    }
}
