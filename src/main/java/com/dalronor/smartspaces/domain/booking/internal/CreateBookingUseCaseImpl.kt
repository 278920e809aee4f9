/*
 * Parses the two time strings into instants and hands them, with the unit and request id, to the
 * repository.
 */
package com.dalronor.smartspaces.domain.booking.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.time.SInstant

class CreateBookingUseCaseImpl(private val bookingRepository: BookingRepository) : CreateBookingUseCase {
    override suspend fun execute(
        unitId: String,
        startsAt: String,
        endsAt: String,
        uniqueRequestId: String
    ): Result<Booking> {
        // Start is parsed first, so when both fail the error names only startsAt, and the
        // repository is never called.
        val start = SInstant.of(startsAt) ?: return Result.Error("Could not parse $startsAt")
        val end = SInstant.of(endsAt) ?: return Result.Error("Could not parse $endsAt")
        return bookingRepository.createBooking(unitId, start, end, uniqueRequestId)
    }
}
