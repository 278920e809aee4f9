/*
 * Picks the first locker-box booking from the booking stream, exposes its names, and turns an open
 * request into a one-time navigation event to the opening screen.
 */
package com.dalronor.locker.booked

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.navigation.NavDirections
import com.dalronor.locker.LockerContainerFragmentDirections
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event

/** The user's current locker booking, opened with or without ending it. */
class LockerBookedViewModel(bookingManager: BookingManager) : ViewModel() {

    /**
     * As a map, this updates only while observed, here through unitName or lockerName. open
     * therefore finds a booking only while one of those has an active observer.
     */
    private val booking = bookingManager.myBookingsLiveData.map { response ->
        response.data?.firstOrNull { it.iotUnit?.type == IotUnit.Type.LOCKER_BOX }
    }

    private val _navigate = MutableLiveData<Event<NavDirections>>()
    val navigate: LiveData<Event<NavDirections>> = _navigate

    val unitName: LiveData<String> = booking.map { it?.unitName ?: it?.iotUnit?.displayName.orEmpty() }
    val lockerName: LiveData<String> = booking.map { it?.iotUnit?.displayName.orEmpty() }

    fun openAndEnd() = open(endUsage = true)

    fun openAndKeep() = open(endUsage = false)

    private fun open(endUsage: Boolean) {
        // Without a booking, or without a unit on it, no navigation is emitted.
        val unit = booking.value?.iotUnit ?: return
        _navigate.value = Event(LockerContainerFragmentDirections.toLockerOpeningFragment(unit, endUsage))
    }
}
