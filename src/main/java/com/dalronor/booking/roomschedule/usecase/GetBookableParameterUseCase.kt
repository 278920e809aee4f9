package com.dalronor.booking.roomschedule.usecase

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.BookableParams

/**
 * Gives access to a [Unit]'s booking parameters to be used when creating a booking.
 */
interface GetBookableParameterUseCase {

    /**
     * Retrieve the booking parameters of the [Unit] with the given [unitId].
     *
     * @param [unitId] the id of the unit to retrieve the booking parameters for
     *
     * @return the retrieved [BookableParams] or an error
     */
    suspend fun execute(unitId: String?, ): Result<BookableParams>
}
