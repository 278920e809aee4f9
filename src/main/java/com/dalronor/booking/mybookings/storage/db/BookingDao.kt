package com.dalronor.booking.mybookings.storage.db

import com.dalronor.booking.mybookings.BookingViewItem

/**
 * Every write suspends, so it must be called from a coroutine.
 */
interface BookingDao {
    suspend fun add(bookingItem: BookingViewItem)

    suspend fun addAll(bookings: List<BookingViewItem>)

    suspend fun remove(bookingItem: BookingViewItem)

    fun getAll(): e3.d_2.a_2<Int, BookingViewItem>

    suspend fun removeAll()
}
