/*
 * Converts Apollo GraphQL booking responses into domain Booking objects and pagination info, and
 * turns domain booking states into the GraphQL state enum for queries. The object holds no state,
 * so its functions can be called independently and in any order.
 */
package com.dalronor.smartspaces.backend.booking

import com.dalronor.smartspaces.apollo.booking.CreateBookingMutation
import com.dalronor.smartspaces.apollo.booking.GetBookingsQuery
import com.dalronor.smartspaces.apollo.type.UnitBookingStateEnum
import com.dalronor.smartspaces.backend.pagination.PageInfo
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.booking.internal.BookingState

object BookingMapper {
    fun toBooking(data: CreateBookingMutation.Data): Booking {
        // Both !! throw NullPointerException if the mutation result lacks viewerBookUnit or its
        // unitBooking.
        val createdBooking = data.viewerBookUnit!!.unitBooking!!
        val unit = data.viewerBookUnit!!.unit
        return Booking(
            id = createdBooking.id,
            unit = unit.name,
            startsAt = createdBooking.startsAt,
            endsAt = createdBooking.endsAt,
            unitId = unit.id
        )
    }

    /**
     * A null response or any null level in the chain yields an empty list, and null nodes are
     * dropped rather than failing.
     */
    fun toBookings(myBookingData: GetBookingsQuery.Data?): List<Booking> =
        myBookingData?.viewer?.unitBookings?.nodes?.filterNotNull()?.map {
            Booking(
                id = it.id,
                unit = it.unit.name,
                startsAt = it.startsAt,
                endsAt = it.endsAt,
                unitId = it.unit.id
            )
        } ?: emptyList()

    fun toPageInfo(myBookingData: GetBookingsQuery.Data?): PageInfo? {
        // Returns null when the response, viewer, unitBookings or pageInfo is missing.
        return myBookingData?.viewer?.unitBookings?.pageInfo?.let {
            PageInfo(
                it.endCursor,
                it.hasNextPage
            )
        }
    }

    fun toUnitBookingStateEnum(bookingStates: List<BookingState>): List<UnitBookingStateEnum> =
        bookingStates.map {
            // This when has no else branch, so every BookingState case must be matched here, and
            // adding a new state means adding a branch.
            when (it) {
                BookingState.Active.Planned -> UnitBookingStateEnum.PLANNED
                BookingState.Active.Ongoing -> UnitBookingStateEnum.ONGOING
                BookingState.Inactive.Cancelled -> UnitBookingStateEnum.CANCELLED
                BookingState.Inactive.Finished -> UnitBookingStateEnum.FINISHED
                BookingState.Inactive.Ended -> UnitBookingStateEnum.ENDED
            }
        }
}
