/*
 * Fetches a unit's bookable parameters by delegating straight to the room schedule repository.
 */
package com.dalronor.booking.roomschedule.usecase

import com.dalronor.booking.roomschedule.RoomScheduleRepository
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.BookableParams

/**
 * {@inheritDoc}
 */
class GetBookableParameterUseCaseImpl(
    private val roomScheduleRepository: RoomScheduleRepository
) : GetBookableParameterUseCase {

    override suspend fun execute(unitId: String?): Result<BookableParams> {
        // A null unitId is passed through as is; the repository decides what it yields.
        return roomScheduleRepository.getBookableParameter(unitId)
    }
}
