/*
 * Implements RoomScheduleRepository on top of BookingManager. getSchedules keeps fetching pages,
 * using the key each page returns, until a page has no next key, and it stops at the first error.
 * createBooking sends a new random UUID on every call, so a repeated call goes out as a new
 * request.
 */
package com.dalronor.booking.roomschedule

import androidx.paging.PagedList
import com.dalronor.booking.BookingConstraints
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.sdk.BookingManager
import org.threeten.bp.ZoneOffset
import java.util.UUID

/**
 * Reads all pages of a schedule (without an end, up to the furthest bookable date), and gives each
 * new booking its own request id.
 */
class RoomScheduleRepositoryImpl(
    private val bookingManager: BookingManager,
    private val pageConfig: PagedList.Config
) : RoomScheduleRepository {

    override suspend fun getSchedules(unitId: String, endsAfter: String, startsBefore: String?): Result<List<TimePeriod>> {
        // A null startsBefore becomes the UTC midnight starting MAX_BOOKABLE_DATE, written as an
        // ISO instant string ending in Z.
        val before = startsBefore ?: BookingConstraints.MAX_BOOKABLE_DATE.atStartOfDay(ZoneOffset.UTC).toInstant().toString()
        val periods = mutableListOf<TimePeriod>()
        var key: String? = null
        do {
            // The page size is taken from the same PagedList.Config that is injected for paging.
            val page = when (val result = bookingManager.getSchedules(unitId, endsAfter, before, PageConfig(pageConfig.pageSize, key))) {
                is Result.Success -> result.data
                is Result.Error -> return result
            }
            // An error on any page returns that error, and the periods already read are discarded.
            periods += page.items
            key = page.nextPageKey()
        } while (key != null)
        return Result.Success(periods)
    }

    /**
     * A null unitId returns an Error without calling the backend.
     */
    override suspend fun getBookableParameter(unitId: String?): Result<BookableParams> =
        unitId?.let { bookingManager.getBookableParameters(it) } ?: Result.Error("no unit id")

    override suspend fun createBooking(unitId: String, startsAt: String, endsAt: String): Result<Booking> =
        bookingManager.createBooking(unitId, startsAt, endsAt, UUID.randomUUID().toString())
}
