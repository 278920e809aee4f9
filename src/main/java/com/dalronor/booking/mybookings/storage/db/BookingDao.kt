/*
 * Room generates the SQL for these declarations on the bookings table; writes suspend, while the
 * read returns a paging factory.
 */
package com.dalronor.booking.mybookings.storage.db

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalronor.booking.mybookings.BookingViewItem

@Dao
interface BookingDao {
    /**
     * An item whose primary key is already stored overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(bookingItem: BookingViewItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addAll(bookings: List<BookingViewItem>)

    @Delete
    suspend fun remove(bookingItem: BookingViewItem)

    @Query("SELECT * FROM bookings ORDER BY startsAt")
    fun getAll(): DataSource.Factory<Int, BookingViewItem>

    @Query("DELETE FROM bookings")
    suspend fun removeAll()
}
