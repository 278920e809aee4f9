/*
 * Creates a booking by passing the unit id, start and end unchanged to the room schedule
 * repository.
 */
package com.dalronor.booking.roomschedule.usecase

import com.dalronor.booking.roomschedule.RoomScheduleRepository
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.Booking

/**
 * {@inheritDoc}
 */
class CreateBookingUseCaseImpl(
    private val roomScheduleRepository: RoomScheduleRepository
) : CreateBookingUseCase {

    override suspend fun execute(
        unitId: String,
        startsAt: String,
        endsAt: String
    ): Result<Booking> {
        // No validation happens here; any error comes back inside the repository's Result.
        return roomScheduleRepository.createBooking(unitId, startsAt, endsAt)
    }
}
