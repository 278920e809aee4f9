/*
 * Each call returns a Result, so callers handle success and error as values.
 */
package com.dalronor.smartspaces.domain.booking.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.time.SInstant

/**
 * The user's bookings over GraphQL (CreateBooking, GetBookings, RemoveBooking).
 */
interface BookingRepository {
    /**
     * uniqueRequestId arrives unchanged from CreateBookingUseCaseImpl.
     */
    suspend fun createBooking(
        unitId: String,
        startsAt: SInstant,
        endsAt: SInstant,
        uniqueRequestId: String
    ): Result<Booking>

    /**
     * GetBookingsUseCaseImpl passes BookingState.Active.all(), so it asks only for planned and
     * ongoing bookings.
     */
    suspend fun getBookings(
        endsAfter: SInstant,
        startsBefore: SInstant,
        pageConfig: PageConfig,
        bookingStates: List<BookingState>
    ): Result<Paged<Booking>>

    suspend fun removeBooking(id: String): Result<Unit>
}
