/*
 * Declares suspending writes and removals of booking items, plus a non-suspending paged source for
 * reading them all.
 */
package com.dalronor.booking.mybookings.storage

import androidx.paging.DataSource
import com.dalronor.booking.mybookings.BookingViewItem

interface BookingRepository {
    suspend fun add(bookingItem: BookingViewItem)
    suspend fun addAll(bookings: List<BookingViewItem>)

    suspend fun remove(bookingItem: BookingViewItem)
    fun getAll(): DataSource.Factory<Int, BookingViewItem>
    suspend fun removeAll()
}
