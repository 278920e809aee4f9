package com.dalronor.booking.mybookings.storage.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dalronor.booking.mybookings.BookingViewItem

/**
 * Abstract: Room generates the concrete database and its BookingDao.
 */
@Database(entities = [BookingViewItem::class], version = 1, exportSchema = false)
abstract class BookingDatabase : RoomDatabase() {
    abstract fun bookingDao(): BookingDao
}
