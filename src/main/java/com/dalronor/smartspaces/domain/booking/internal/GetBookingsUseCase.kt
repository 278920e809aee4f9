package com.dalronor.smartspaces.domain.booking.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.Booking

interface GetBookingsUseCase {
    /**
     * The user's active bookings between the two ISO-8601 instants, one page at a time.
     */
    suspend fun execute(endsAfter: String, startsBefore: String, pageConfig: PageConfig): Result<Paged<Booking>>
}
