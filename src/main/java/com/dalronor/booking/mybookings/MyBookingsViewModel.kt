/*
 * Holds the my bookings state. bookings is a paged list over the repository's Room source, and a
 * boundary callback fills that source with bookings that end after the moment this view model was
 * created. refreshing starts true and refresh() runs in init. The flag is cleared by the fragment
 * through onBookingsShown, or by the callback's error lambda. onSwiped calls the backend, then
 * either removes the booking from the cache or posts an error and invalidates the list.
 */
package com.dalronor.booking.mybookings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.dalronor.booking.R
import com.dalronor.booking.mybookings.storage.BookingRepository
import com.dalronor.booking.mybookings.storage.db.BookingBoundaryCallbackFactory
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.time.DateTimeConverter
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.model.Booking
import com.dalronor.util.Event
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * My bookings: the Room cache as a paged list, refreshed from the backend when the screen opens and
 * on a pull; a swiped booking is ended when it has started and removed when it is still ahead.
 */
class MyBookingsViewModel(
    private val bookingRepository: BookingRepository,
    boundaryCallbackFactory: BookingBoundaryCallbackFactory,
    private val bookingManager: BookingManager,
    pagedListConfig: PagedList.Config
) : ViewModel() {

    private val _refreshing = MutableLiveData(true)
    val refreshing: LiveData<Boolean> = _refreshing

    private val _error = MutableLiveData<Event<Int>>()
    val error: LiveData<Event<Int>> = _error

    /**
     * endsAfter is fixed when the view model is created, and every later refresh reuses it. The
     * error lambda uses postValue, so it can run off the main thread.
     */
    private val boundaryCallback = boundaryCallbackFactory.create(
        DateTimeConverter.toIso8601(System.currentTimeMillis()), viewModelScope
    ) {
        _refreshing.postValue(false)
        _error.postValue(Event(R.string.load_booking_error))
    }

    /**
     * boundaryCallback must be declared above this property because the builder takes it, and
     * Kotlin initializes properties in declaration order.
     */
    val bookings: LiveData<PagedList<BookingViewItem>> =
        LivePagedListBuilder(bookingRepository.getAll(), pagedListConfig)
            .setBoundaryCallback(boundaryCallback)
            .build()

    /**
     * init comes after both properties, so refresh() finds boundaryCallback already built.
     */
    init {
        refresh()
    }

    /**
     * The flag is set even when the callback ignores the call because a load is already running.
     * It clears when that load's rows reach the list, or on an error.
     */
    fun refresh() {
        _refreshing.value = true
        boundaryCallback.refresh()
    }

    /** The list changed: whatever refresh was running has come in. */
    fun onBookingsShown() {
        _refreshing.value = false
    }

    fun onSwiped(item: BookingViewItem) {
        viewModelScope.launch {
            // A booking that has started is ended through endNow. One that is still ahead is
            // removed, and the removal counts only as a Result.Success. Both paths run in
            // viewModelScope, on the main thread, so .value can be set directly.
            val done = if (item.hasStarted()) endNow(item) else bookingManager.removeBooking(item.id) is Result.Success
            if (done) {
                bookingRepository.remove(item)
            } else {
                _error.value = Event(R.string.error_message_failed_to_delete_booking)
                // shows the swiped row again
                bookings.value?.dataSource?.invalidate()
            }
        }
    }

    /**
     * Turns the LiveData answer of endBookingNowLiveData into a suspend Boolean. The observer
     * skips null and EXECUTING values, then removes itself and resumes once with whether the
     * status is SUCCESS. The last two Booking arguments are passed as null.
     */
    private suspend fun endNow(item: BookingViewItem): Boolean {
        val booking = Booking(item.id, item.unitId, item.unitName, item.startsAt, item.endsAt, null, null)
        val liveData = bookingManager.endBookingNowLiveData(booking)
        return suspendCancellableCoroutine { continuation ->
            val observer = object : Observer<Response<Void?, Void>?> {
                override fun onChanged(value: Response<Void?, Void>?) {
                    if (value == null || value.status == Response.Status.EXECUTING) return
                    liveData.removeObserver(this)
                    // The isActive check keeps a cancelled continuation from being resumed.
                    if (continuation.isActive) continuation.resume(value.status == Response.Status.SUCCESS)
                }
            }
            // observeForever must be called on the main thread, which viewModelScope's dispatcher
            // provides. If the LiveData already holds a final value, onChanged runs right away.
            liveData.observeForever(observer)
            continuation.invokeOnCancellation { liveData.removeObserver(observer) }
        }
    }
}
