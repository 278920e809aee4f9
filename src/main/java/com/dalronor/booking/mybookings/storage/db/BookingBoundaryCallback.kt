package com.dalronor.booking.mybookings.storage.db

import androidx.paging.PagedList
import com.dalronor.booking.BookingConstraints
import com.dalronor.booking.mybookings.BookingViewItem
import com.dalronor.booking.mybookings.DisplayTime
import com.dalronor.booking.mybookings.storage.BookingRepository
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.sdk.BookingManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.threeten.bp.ZoneOffset

/**
 * Fills the Room cache of my bookings from the backend, a page at a time: the first page when the
 * cache is empty, the next one when the list reaches the cache's end. A failed fetch leaves the
 * cache as it is and goes to [errorCallback].
 */
class BookingBoundaryCallback(
    private val bookingRepository: BookingRepository,
    private val bookingManager: BookingManager,
    private val endsAfter: String,
    private val pageSize: Int,
    private val coroutineScope: CoroutineScope,
    private val displayTime: DisplayTime,
    private val errorCallback: (Throwable) -> Unit,
    private val dispatcher: CoroutineDispatcher
) : PagedList.BoundaryCallback<BookingViewItem>() {

    private val startsBefore = BookingConstraints.MAX_BOOKABLE_DATE.atStartOfDay(ZoneOffset.UTC).toInstant().toString()
    private var nextPageKey: String? = null
    private var loading: Job? = null

    override fun onZeroItemsLoaded() = load(null, replace = false)

    override fun onItemAtEndLoaded(itemAtEnd: BookingViewItem) {
        nextPageKey?.let { load(it, replace = false) }
    }

    /** Fetches the first page again; it replaces the cache once it has arrived. */
    fun refresh() = load(null, replace = true)

    private fun load(key: String?, replace: Boolean) {
        if (loading?.isActive == true) return
        loading = coroutineScope.launch(dispatcher) {
            when (val result = bookingManager.getBookings(endsAfter, startsBefore, PageConfig(pageSize, key))) {
                is Result.Success -> {
                    nextPageKey = result.data.nextPageKey()
                    val items = result.data.items.map(displayTime::toViewItem)
                    if (replace) bookingRepository.removeAll()
                    bookingRepository.addAll(items)
                }
                is Result.Error -> errorCallback(result.throwable)
            }
        }
    }
}
