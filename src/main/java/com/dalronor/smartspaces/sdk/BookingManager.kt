package com.dalronor.smartspaces.sdk

import androidx.lifecycle.LiveData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.unit.DalronorUnit
import com.dalronor.smartspaces.sdk.model.Booking
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.threeten.bp.LocalDate
import com.dalronor.smartspaces.domain.booking.Booking as DomainBooking

/**
 * Bookings of units: over GraphQL (the suspend functions) and over REST (the LiveData ones).
 */
interface BookingManager {
    /** The user's current bookings. */
    val myBookingsLiveData: LiveData<Response<List<Booking>, Void>>

    suspend fun createBooking(unitId: String, startsAt: String, endsAt: String, uniqueRequestId: String): Result<DomainBooking>

    fun createBookingLiveData(iotUnit: IotUnit, startsAt: Long, endsAt: Long?): LiveData<Response<Booking, Void>>

    /** Books any free actuator of the unit or cluster. */
    fun createBookingInClusterLiveData(unitOrClusterId: String, startsAt: Long): LiveData<Response<Booking, Void>>

    fun endBookingNowLiveData(booking: Booking): LiveData<Response<Void?, Void>>

    suspend fun getBookings(endsAfter: String, startsBefore: String, pageConfig: PageConfig): Result<Paged<DomainBooking>>

    suspend fun getSchedules(unitId: String, endsAfter: String, startsBefore: String, pageConfig: PageConfig): Result<Paged<TimePeriod>>

    /** The bookings of [iotUnit]'s unit (all units when null) between the two days. */
    fun getSchedulesLiveData(from: LocalDate, to: LocalDate, iotUnit: IotUnit?): LiveData<Response<List<Booking>, Void>>

    suspend fun getBookableUnits(parentUnitId: String, pageConfig: PageConfig, endsAfter: String): Result<Paged<DalronorUnit.BookableUnit>>

    suspend fun getBookableParameters(unitId: String): Result<BookableParams>

    suspend fun removeBooking(id: String): Result<Unit>
}
