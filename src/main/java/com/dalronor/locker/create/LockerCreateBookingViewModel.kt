package com.dalronor.locker.create

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDirections
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.LockerNavigationGraphDirections
import com.dalronor.locker.R
import com.dalronor.locker.error.LockerErrorFragment
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event

/**
 * Books a locker from now on: the same box again when [iotUnit] is given, else any free box of the
 * group. Once booked, [booked] fires (back to the locker tab, which shows the booking); else
 * [navigate] leads to the error screen.
 */
class LockerCreateBookingViewModel(
    private val groupSelection: LockerGroupSelection,
    bookingManager: BookingManager,
    private val iotUnit: IotUnit?
) : ViewModel() {

    val label: Int = if (iotUnit != null) R.string.label_locker_selecting_same_locker else R.string.label_locker_selecting

    private val _navigate = MediatorLiveData<Event<NavDirections>>()
    val navigate: LiveData<Event<NavDirections>> = _navigate

    private val _booked = MutableLiveData<Event<Unit>>()
    val booked: LiveData<Event<Unit>> = _booked

    init {
        val now = System.currentTimeMillis()
        val request = if (iotUnit != null) {
            bookingManager.createBookingLiveData(iotUnit, now, null)
        } else {
            bookingManager.createBookingInClusterLiveData(groupSelection.id, now)
        }
        _navigate.addSource(request) { response ->
            when (response?.status) {
                Response.Status.SUCCESS -> _booked.value = Event(Unit)
                Response.Status.FAIL, null -> _navigate.value =
                    Event(LockerNavigationGraphDirections.toLockerError(LockerErrorFragment.Arguments.Create(groupSelection, iotUnit)))
                else -> {}
            }
            if (response?.status != Response.Status.EXECUTING) _navigate.removeSource(request)
        }
    }
}
