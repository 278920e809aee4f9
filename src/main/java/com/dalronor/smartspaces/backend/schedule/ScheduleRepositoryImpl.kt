/*
 * Fetches a unit's booking limits and its booked periods through GraphQlDataSource, always
 * bypassing Apollo's cache, and maps the replies with ScheduleMapper into domain results. An Error
 * from the data source is passed on unchanged.
 */
package com.dalronor.smartspaces.backend.schedule

import com.apollographql.apollo.api.Input
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.schedule.GetBookingParameterQuery
import com.dalronor.smartspaces.apollo.schedule.GetScheduleQuery
import com.dalronor.smartspaces.backend.booking.BookingMapper
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleParams
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository

/** A unit's booking limits and its booked periods over GraphQL. */
class ScheduleRepositoryImpl(private val graphQlDataSource: GraphQlDataSource) : ScheduleRepository {

    /**
     * If ScheduleMapper returns null for a successful reply, the result becomes an Error that
     * names the unit, so a Success always carries parameters.
     */
    override suspend fun getBookingParameter(unitId: String): Result<BookableParams> =
        when (val result = graphQlDataSource.query(GetBookingParameterQuery(unitId), false)) {
            is Result.Error -> result
            is Result.Success -> ScheduleMapper.toBookableParams(result.data)?.let { Result.Success(it) }
                ?: Result.Error("unit $unitId has no booking parameters")
        }

    override suspend fun getSchedules(scheduleParams: ScheduleParams): Result<Paged<TimePeriod>> {
        // endsAfter is always sent as a bound; the optional upper bound, page size and
        // after-cursor are wrapped with Input.optional, and the booking states are converted by
        // BookingMapper.
        val query = GetScheduleQuery(
            unitId = scheduleParams.unitId,
            endsAfter = scheduleParams.endsAfter.millis,
            startsBefore = Input.optional(scheduleParams.startsBefore?.millis),
            states = BookingMapper.toUnitBookingStateEnum(scheduleParams.bookingStates),
            firstItemsPerPage = Input.optional(scheduleParams.pageConfig?.itemsPerPage),
            afterCursor = Input.optional(scheduleParams.pageConfig?.key)
        )
        // mapData transforms only a Success. The userId is passed to toTimePeriodList together
        // with the data.
        return graphQlDataSource.query(query, false).mapData { data ->
            val pageInfo = ScheduleMapper.toPaginationInfo(data)
            // A reply without pageInfo gives hasNextPage false and a null cursor, so it is treated
            // as the last page.
            Paged(ScheduleMapper.toTimePeriodList(data, scheduleParams.userId), pageInfo?.hasNextPage ?: false, pageInfo?.endCursor)
        }
    }
}
