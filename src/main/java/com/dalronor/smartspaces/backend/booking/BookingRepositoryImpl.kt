/*
 * Turns BookingRepository calls into Apollo GraphQL operations through GraphQlDataSource and maps
 * the replies to domain types with BookingMapper. Times cross as SInstant.millis, optional
 * arguments are wrapped in Input.optional, and each method returns a Result.
 */
package com.dalronor.smartspaces.backend.booking

import com.apollographql.apollo.api.Input
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.booking.CreateBookingMutation
import com.dalronor.smartspaces.apollo.booking.GetBookingsQuery
import com.dalronor.smartspaces.apollo.booking.RemoveBookingMutation
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.booking.internal.BookingState
import com.dalronor.smartspaces.domain.time.SInstant

/** The user's bookings over GraphQL (CreateBooking, GetBookings, RemoveBooking). */
class BookingRepositoryImpl(private val graphQlDataSource: GraphQlDataSource) : BookingRepository {

    override suspend fun createBooking(unitId: String, startsAt: SInstant, endsAt: SInstant, uniqueRequestId: String): Result<Booking> =
        when (val result = graphQlDataSource.mutate(CreateBookingMutation(unitId, startsAt.millis, Input.optional(endsAt.millis)))) {
            is Result.Error -> result
            is Result.Success -> try {
                // An error result is returned as is; a NullPointerException from toBooking becomes
                // Result.Error naming the unit, and any other exception propagates.
                Result.Success(BookingMapper.toBooking(result.data))
            } catch (e: NullPointerException) {
                Result.Error("the booking of $unitId was not made", e)
            }
        }

    override suspend fun getBookings(
        endsAfter: SInstant,
        startsBefore: SInstant,
        pageConfig: PageConfig,
        bookingStates: List<BookingState>
    ): Result<Paged<Booking>> {
        // endsAfter is the only required time bound; bookingStates are converted to
        // UnitBookingStateEnum values by BookingMapper.
        val query = GetBookingsQuery(
            endsAfter = endsAfter.millis,
            startsBefore = Input.optional(startsBefore.millis),
            states = BookingMapper.toUnitBookingStateEnum(bookingStates),
            firstItemsPerPage = Input.optional(pageConfig.itemsPerPage),
            afterCursor = Input.optional(pageConfig.key)
        )
        return graphQlDataSource.query(query, false).mapData { data ->
            val pageInfo = BookingMapper.toPageInfo(data)
            // Missing page info is read as a last page: hasNextPage false and a null end cursor.
            Paged(BookingMapper.toBookings(data), pageInfo?.hasNextPage ?: false, pageInfo?.endCursor)
        }
    }

    /**
     * The mutation's payload is dropped; only success or error reaches the caller.
     */
    override suspend fun removeBooking(id: String): Result<Unit> =
        graphQlDataSource.mutate(RemoveBookingMutation(id)).mapToUnit()
}
