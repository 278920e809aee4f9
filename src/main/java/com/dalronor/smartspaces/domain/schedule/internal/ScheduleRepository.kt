/*
 * Supplies schedule data through two suspend calls, both wrapped in Result: one returns a unit's
 * bookable parameters, and the other returns a page of TimePeriods for a ScheduleParams query.
 */
package com.dalronor.smartspaces.domain.schedule.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.schedule.TimePeriod

interface ScheduleRepository {

    suspend fun getBookingParameter(unitId: String): Result<BookableParams>

    suspend fun getSchedules(scheduleParams: ScheduleParams): Result<Paged<TimePeriod>>
}
