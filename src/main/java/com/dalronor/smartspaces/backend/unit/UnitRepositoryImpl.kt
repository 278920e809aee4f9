/*
 * Loads the bookable units under one parent together with their bookings, as well as the root
 * units, through GraphQlDataSource without Apollo's cache. Each reply is mapped into DalronorUnit
 * values. Missing node lists are treated as empty and null nodes are dropped.
 */
package com.dalronor.smartspaces.backend.unit

import com.apollographql.apollo.api.Input
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.booking.GetBookableUnitsQuery
import com.dalronor.smartspaces.apollo.unit.GetRootUnitsQuery
import com.dalronor.smartspaces.backend.booking.BookingMapper
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.internal.BookingState
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.time.SInstant
import com.dalronor.smartspaces.domain.unit.DalronorUnit
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository

/** The domain's units over GraphQL (GetBookableUnits, GetRootUnits). */
class UnitRepositoryImpl(private val graphQlDataSource: GraphQlDataSource) : UnitRepository {

    /**
     * Requests one page of units under parentUnitId, including their bookings that end after
     * endsAfter and are in the given states.
     */
    override suspend fun getBookableUnits(
        endsAfter: SInstant,
        userId: String?,
        bookingStateList: List<BookingState>,
        parentUnitId: String,
        pageConfig: PageConfig
    ): Result<Paged<DalronorUnit.BookableUnit>> {
        // pageConfig supplies the page size and the cursor to continue after; the single parent id
        // is sent as a one-element list.
        val query = GetBookableUnitsQuery(
            firstItemsPerPage = Input.optional(pageConfig.itemsPerPage),
            afterCursor = Input.optional(pageConfig.key),
            endsAfter = endsAfter.millis,
            states = BookingMapper.toUnitBookingStateEnum(bookingStateList),
            parentUnitIds = Input.optional(listOf(parentUnitId))
        )
        // mapData runs only on a Success; an Error passes through unchanged.
        return graphQlDataSource.query(query, false).mapData { data ->
            val units = data.units.nodes.orEmpty().filterNotNull().map { unit ->
                DalronorUnit.BookableUnit(
                    id = unit.id,
                    name = unit.name,
                    externalIdentifier = unit.externalIdentifier ?: "",
                    unavailableTimes = unit.unitBookings?.nodes.orEmpty().filterNotNull().map {
                        // isOwner is true only when a userId is given and it equals the booking's
                        // user id. A null userId marks every period as not owned, including
                        // bookings that have no user.
                        TimePeriod(isOwner = userId != null && userId == it.user?.id, startsAt = it.startsAt, endsAt = it.endsAt)
                    }
                )
            }
            // Without pageInfo, hasNextPage is false and the cursor is null, so paging stops after
            // this page.
            Paged(units, data.units.pageInfo?.hasNextPage ?: false, data.units.pageInfo?.endCursor)
        }
    }

    /**
     * Root units are not paged, and a missing name becomes an empty string.
     */
    override suspend fun getRootUnits(): Result<List<DalronorUnit.RootUnit>> =
        graphQlDataSource.query(GetRootUnitsQuery(), false).mapData { data ->
            data.units.nodes.orEmpty().filterNotNull().map { DalronorUnit.RootUnit(it.id, it.name ?: "") }
        }
}
