package com.dalronor.booking.roomschedule.usecase

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.Booking

/**
 * A use case to create a new booking for the provided [unitId] and the given parameters.
 */
interface CreateBookingUseCase {

    /**
     * Creates a new booking for the given [unitId] that lasts from [startsAt] until [endsAt].
     *
     * @param [unitId] the id of the unit in which the booking will be made
     * @param [startsAt] the start of the booking
     * @param [endsAt] the end of the booking
     *
     * @return the successfully created [Booking] or an error
     */
    suspend fun execute(
        unitId: String,
        startsAt: String,
        endsAt: String
    ): Result<Booking>
}
