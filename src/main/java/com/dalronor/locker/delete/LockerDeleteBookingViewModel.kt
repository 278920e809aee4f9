/*
 * Ends the user's first locker-box booking and publishes where the screen should navigate next. On
 * creation the ViewModel watches the booking list until a locker-box booking appears. It then
 * stops watching and asks BookingManager to end that booking immediately. Success leads to the
 * locker-ended screen with the booking's IotUnit. Failure or a null status leads to the shared
 * locker error screen with the Delete argument. Each destination is wrapped in an Event for the
 * fragment to consume.
 */
package com.dalronor.locker.delete

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map as mapLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDirections
import com.dalronor.locker.LockerNavigationGraphDirections
import com.dalronor.locker.error.LockerErrorFragment
import com.dalronor.response.livedata.map
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.model.Booking
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event

class LockerDeleteBookingViewModel(private val bookingManager: BookingManager) : ViewModel() {

    private val _navigation = MediatorLiveData<Event<NavDirections>>()

    val navigation: LiveData<Event<NavDirections>> = _navigation

    init {
        // Picks the first booking whose IoT unit is a locker box
        val bookingResponseLiveData = bookingManager.myBookingsLiveData.map { bookings ->
            bookings?.find { it.iotUnit?.type == IotUnit.Type.LOCKER_BOX }
        }

        // Unwraps the Response, so the value is null whenever the response itself or its data is
        // null.
        val bookingLiveData: LiveData<Booking?> = bookingResponseLiveData.mapLiveData {
            it?.data
        }

        _navigation.addSource(bookingLiveData) { booking ->
            if (booking != null) {
                // Dropping the booking source before ending the booking means a later update to
                // the booking list cannot start a second end request.
                _navigation.removeSource(bookingLiveData)
                _navigation.addSource(bookingManager.endBookingNowLiveData(booking)) { response ->
                    when (response?.status) {
                        Response.Status.SUCCESS -> {
                            // The non-null assertion holds because find only matched a booking
                            // whose iotUnit had the locker-box type.
                            LockerDeleteBookingFragmentDirections.toLockerEndedFragment(booking.iotUnit!!).let { directions ->
                                _navigation.value = Event(directions)
                            }
                        }
                        // A null response or status counts as a failure; any other status leaves
                        // the navigation value untouched.
                        Response.Status.FAIL, null -> {
                            LockerNavigationGraphDirections.toLockerError(LockerErrorFragment.Arguments.Delete).let { directions ->
                                _navigation.value = Event(directions)
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }

}
