package com.dalronor.booking.mybookings

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A booking as my bookings lists it, and as its Room cache keeps it: the times in epoch millis and
 * the texts that DisplayTime made when the booking was fetched.
 */
@Entity(tableName = "bookings")
data class BookingViewItem(
    @PrimaryKey val id: String,
    val unitId: String,
    val unitName: String,
    val startsAt: Long,
    val endsAt: Long?,
    val day: String,
    val time: String
) {
    /** A booking that has started is ended; one that is still ahead is removed. */
    fun hasStarted(now: Long = System.currentTimeMillis()) = startsAt <= now
}
