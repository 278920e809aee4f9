/*
 * Turns the two time strings into instants and asks the repository for one page of active
 * bookings.
 */
package com.dalronor.smartspaces.domain.booking.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.time.SInstant

class GetBookingsUseCaseImpl(private val bookingRepository: BookingRepository) : GetBookingsUseCase {
    override suspend fun execute(
        endsAfter: String,
        startsBefore: String,
        pageConfig: PageConfig
    ): Result<Paged<Booking>> {
        // An unparsable bound returns an error before any request; endsAfter is checked first.
        val after = SInstant.of(endsAfter) ?: return Result.Error("Could not parse $endsAfter")
        val before = SInstant.of(startsBefore) ?: return Result.Error("Could not parse $startsBefore")
        // Active.all() is planned and ongoing, so cancelled, finished and ended bookings are left
        // out.
        return bookingRepository.getBookings(after, before, pageConfig, BookingState.Active.all())
    }
}
