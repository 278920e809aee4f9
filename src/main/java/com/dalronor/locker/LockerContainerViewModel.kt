/*
 * Merges the booking and locker-unit streams into one screen state. Each emission from either
 * source reruns update, which picks the state from both current values. It then either sets that
 * state or, when a selection would turn into none nearby, schedules the change on the handler.
 */
package com.dalronor.locker

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import com.dalronor.core.BluetoothError
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Refresh
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * The locker tab's state: the current locker booking wins; without one, the lockers nearby decide
 * between the selection and "none nearby". A locker that drops out of the scans for a moment does
 * not hide the selection at once: "none nearby" follows it only after [NONE_NEARBY_DELAY_MILLIS].
 */
class LockerContainerViewModel(
    private val smartSpacesSdk: SmartSpacesSdk,
    bluetoothError: BluetoothError,
    private val handler: Handler
) : ViewModel() {

    enum class State { SHOW_NONE_NEARBY, SHOW_SELECTION, SHOW_CURRENT_BOOKED, SHOW_ERROR, SHOW_LOADING }

    val bluetoothError: LiveData<Boolean> = bluetoothError.liveData

    private val bookings = smartSpacesSdk.bookingManager.myBookingsLiveData
    private val lockers = smartSpacesSdk.unitController.getUnitsLiveData(Availability.All, Sorting.Distance, IotUnit.Type.LOCKER_BOX)

    private val _state = MediatorLiveData(State.SHOW_LOADING)
    /**
     * Repeated values are dropped here, so setting SHOW_SELECTION again after a cancelled delay
     * does not notify observers.
     */
    val state: LiveData<State> = _state.distinctUntilChanged()

    /**
     * True from scheduling the delayed state until an update that sets a state directly. While it
     * is true, further none-nearby updates do not restart the delay.
     */
    private var noneNearbyPending = false

    private val showNoneNearby = Runnable { _state.value = State.SHOW_NONE_NEARBY }

    init {
        _state.addSource(bookings) { update() }
        _state.addSource(lockers) { update() }
    }

    private fun update() {
        val myBookings = bookings.value
        val next = when {
            // Order matters: a failed load shows the error even when its data holds a locker
            // booking, and a locker booking wins before the bookings finish loading.
            myBookings?.status == Response.Status.FAIL -> State.SHOW_ERROR
            myBookings?.data.orEmpty().any { it.iotUnit?.type == IotUnit.Type.LOCKER_BOX } -> State.SHOW_CURRENT_BOOKED
            myBookings?.status != Response.Status.SUCCESS || lockers.value == null -> State.SHOW_LOADING
            lockers.value?.data.orEmpty().any { it.isNearby } -> State.SHOW_SELECTION
            else -> State.SHOW_NONE_NEARBY
        }
        // Example: the state is SHOW_SELECTION when a scan at t=0 finds no nearby locker, so the
        // change is posted for 3000 ms. Another empty scan at t=1000 does nothing, and the state
        // flips at t=3000 unless a nearby locker at t=2000 cancels it.
        if (next == State.SHOW_NONE_NEARBY && _state.value == State.SHOW_SELECTION) {
            if (!noneNearbyPending) {
                noneNearbyPending = true
                handler.postDelayed(showNoneNearby, NONE_NEARBY_DELAY_MILLIS)
            }
        } else {
            handler.removeCallbacks(showNoneNearby)
            noneNearbyPending = false
            _state.value = next
        }
    }

    /** Loads the bookings again (after the error). */
    fun retry() {
        _state.value = State.SHOW_LOADING
        smartSpacesSdk.refresh(Refresh.MyBookings)
    }

    override fun onCleared() {
        handler.removeCallbacks(showNoneNearby)
    }

    private companion object {
        const val NONE_NEARBY_DELAY_MILLIS = 3_000L
    }
}
