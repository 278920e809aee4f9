package com.dalronor.smartspaces.domain.booking.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.Booking

interface CreateBookingUseCase {
    /**
     * The times are ISO-8601 instants; unparsable text gives an error result.
     */
    suspend fun execute(unitId: String, startsAt: String, endsAt: String, uniqueRequestId: String): Result<Booking>
}
