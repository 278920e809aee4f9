/*
 * Implements the repository by passing each call unchanged to a BookingDao, so conflict handling,
 * row order and threading all come from that DAO.
 */
package com.dalronor.booking.mybookings.storage

import androidx.paging.DataSource
import com.dalronor.booking.mybookings.BookingViewItem
import com.dalronor.booking.mybookings.storage.db.BookingDao

class BookingRepositoryImpl(private val bookingDao: BookingDao) : BookingRepository {

    override suspend fun add(bookingItem: BookingViewItem) {
        bookingDao.add(bookingItem)
    }

    override suspend fun addAll(bookings: List<BookingViewItem>) {
        bookingDao.addAll(bookings)
    }

    override suspend fun remove(bookingItem: BookingViewItem) {
        bookingDao.remove(bookingItem)
    }

    /**
     * This does not suspend because it only returns a factory; no query runs until a paged list
     * created from it loads pages.
     */
    override fun getAll(): DataSource.Factory<Int, BookingViewItem> =
        bookingDao.getAll()

    override suspend fun removeAll() {
        bookingDao.removeAll()
    }
}
