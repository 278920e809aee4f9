/*
 * Parses the time window, then asks the schedule repository for one page of the unit's time
 * periods in it, limited to active bookings and carrying the current user's id.
 */
package com.dalronor.smartspaces.domain.schedule.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.internal.BookingState
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.time.SInstant
import com.dalronor.smartspaces.domain.user.internal.UserRepository

class GetScheduleUseCaseImpl internal constructor(
    private val scheduleRepository: ScheduleRepository,
    private val userRepository: UserRepository
) : GetScheduleUseCase {
    /**
     * The user id marks the user's own periods; without it (user lookup failed) none is marked.
     */
    override suspend fun execute(
        unitId: String,
        endsAfter: String,
        startsBefore: String,
        pageConfig: PageConfig
    ): Result<Paged<TimePeriod>> {
        // Both bounds are parsed before any call, so a bad string costs neither the user lookup
        // nor the schedule request.
        val after = SInstant.of(endsAfter) ?: return Result.Error("Could not parse $endsAfter")
        val before = SInstant.of(startsBefore) ?: return Result.Error("Could not parse $startsBefore")
        // getUser runs on every call before the schedule request; its error is not returned, and
        // the schedule request goes ahead.
        return scheduleRepository.getSchedules(
            ScheduleParams(
                unitId = unitId,
                endsAfter = after,
                startsBefore = before,
                pageConfig = pageConfig,
                userId = userRepository.getUser().dataOrNull?.id,
                bookingStates = BookingState.Active.all()
            )
        )
    }
}
