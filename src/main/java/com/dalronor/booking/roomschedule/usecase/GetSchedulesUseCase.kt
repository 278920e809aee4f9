package com.dalronor.booking.roomschedule.usecase

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.schedule.TimePeriod

/**
 * Provides access to the schedule of a [Unit].
 */
interface GetSchedulesUseCase {

    /**
     * Retrieve the schedule of the [Unit] with the given [unitId].
     *
     * @param [unitId] the id of the unit to retrieve the bookings for
     * @param [endsAfter] the datetime from which to start to retrieve bookings for
     * @param [startsBefore] end of the schedule time range to retrieve bookings for or null
     *
     * @return the retrieved [TimePeriod]s or an error
     */
    suspend fun execute(
        unitId: String,
        endsAfter: String,
        startsBefore: String? = null
    ): Result<List<TimePeriod>>
}
