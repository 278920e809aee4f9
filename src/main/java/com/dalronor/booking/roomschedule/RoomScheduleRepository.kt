package com.dalronor.booking.roomschedule

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.schedule.TimePeriod

/** A room's schedule, its booking parameters, and its bookings, for the room schedule's use cases. */
interface RoomScheduleRepository {

    suspend fun getSchedules(unitId: String, endsAfter: String, startsBefore: String?): Result<List<TimePeriod>>

    suspend fun getBookableParameter(unitId: String?): Result<BookableParams>

    suspend fun createBooking(unitId: String, startsAt: String, endsAt: String): Result<Booking>
}
