/*
 * Gets a unit's schedule as time periods by forwarding the id and time range to the room schedule
 * repository.
 */
package com.dalronor.booking.roomschedule.usecase

import com.dalronor.booking.roomschedule.RoomScheduleRepository
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.schedule.TimePeriod

/**
 * {@inheritDoc}
 */
class GetSchedulesUseCaseImpl(
    private val roomScheduleRepository: RoomScheduleRepository
) : GetSchedulesUseCase {

    /**
     * A null startsBefore is forwarded unchanged.
     */
    override suspend fun execute(unitId: String, endsAfter: String, startsBefore: String?) =
        roomScheduleRepository.getSchedules(unitId, endsAfter, startsBefore)
}
