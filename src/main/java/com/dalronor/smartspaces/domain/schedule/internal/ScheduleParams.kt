/*
 * Carries the query inputs for ScheduleRepository.getSchedules: a unit id, a required SInstant
 * lower bound, an optional upper bound, optional paging, an optional user id, and a list of
 * booking states.
 */
package com.dalronor.smartspaces.domain.schedule.internal

import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.booking.internal.BookingState
import com.dalronor.smartspaces.domain.time.SInstant

data class ScheduleParams(
    val unitId: String,
    val endsAfter: SInstant,
    val startsBefore: SInstant?,
    val pageConfig: PageConfig?,
    val userId: String?,
    val bookingStates: List<BookingState>
)
