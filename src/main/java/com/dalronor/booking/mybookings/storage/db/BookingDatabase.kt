package com.dalronor.booking.mybookings.storage.db

import androidx.room.RoomDatabase

/**
 * Abstract, so the concrete database and its BookingDao come from elsewhere.
 */
abstract class BookingDatabase : RoomDatabase() {
    abstract fun bookingDao(): BookingDao
}
