package com.dalronor.booking.mybookings.storage.db

import com.dalronor.booking.mybookings.DisplayTime
import com.dalronor.booking.mybookings.storage.BookingRepository
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.util.couroutine.BackgroundDispatcher
import androidx.paging.PagedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class BookingBoundaryCallbackFactory(
    private val bookingRepository: BookingRepository,
    private val bookingManager: BookingManager,
    private val pageConfig: PagedList.Config,
    private val displayTime: DisplayTime
) {
    /**
     * Each call builds a new callback for the given endsAfter, scope and error handler. The
     * repository, manager, display time and pageConfig.pageSize are shared by every callback this factory
     * creates.
     */
    fun create(endsAfter: String, coroutineScope: CoroutineScope, errorCallback: (Throwable) -> Unit) =
        BookingBoundaryCallback(
            bookingRepository,
            bookingManager,
            endsAfter,
            pageConfig.pageSize,
            coroutineScope,
            displayTime,
            errorCallback,
            with(BackgroundDispatcher) { Dispatchers.background }
        )
}
