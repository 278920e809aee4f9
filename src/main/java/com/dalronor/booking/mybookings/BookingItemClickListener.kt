/*
 * Callback contract for reporting which booking item was tapped.
 */
package com.dalronor.booking.mybookings

interface BookingItemClickListener {

    fun onBookingItemClicked(bookingId: String, bookingTime: String)
}
