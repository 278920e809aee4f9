/*
 * Converts GraphQL schedule and booking-parameter results into domain values, reading only the
 * first unit node of each response. Missing nested data yields null or an empty list rather than
 * an error.
 */
package com.dalronor.smartspaces.backend.schedule

import com.dalronor.smartspaces.apollo.schedule.GetBookingParameterQuery
import com.dalronor.smartspaces.apollo.schedule.GetScheduleQuery
import com.dalronor.smartspaces.backend.pagination.PageInfo
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import java.util.concurrent.TimeUnit

internal object ScheduleMapper {
  /**
   * A null limit stays null, so it stays unset in BookableParams; for example, 15 minutes becomes
   * 900000 ms.
   */
  private fun minutesToMillis(minutes: Int?) =
    minutes?.let { TimeUnit.MINUTES.toMillis(it.toLong()) }

  fun toBookableParams(data: GetBookingParameterQuery.Data): BookableParams? =
    data.units.nodes?.firstOrNull()?.bookableSetting?.let {
      BookableParams(
        durationMinimumMillis = minutesToMillis(it.durationMinimumInMinutes),
        durationMaximumMillis = minutesToMillis(it.durationMaximumInMinutes),
        offsetMaximumMillis = minutesToMillis(it.maximumStartsAtOffsetInMinutes),
        requiresEndsAt = it.requiresEndsAt ?: false,
        requiresActuator = it.requiresActuator ?: false
      )
    }

  fun toPaginationInfo(data: GetScheduleQuery.Data): PageInfo? =
    data.units.nodes?.firstOrNull()?.unitBookings?.pageInfo?.let {
      PageInfo(it.endCursor, it.hasNextPage)
    }

  fun toTimePeriodList(data: GetScheduleQuery.Data, userId: String?): List<TimePeriod> =
    data.units.nodes?.firstOrNull()?.unitBookings?.nodes?.filterNotNull().orEmpty().map {
      TimePeriod(
        isOwner = userId != null && userId == it.user?.id,
        startsAt = it.startsAt,
        endsAt = it.endsAt
      )
    }
}
