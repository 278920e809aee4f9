/*
 * Wraps a BookingManager so callers keep one reference while swap(koin) installs the manager Koin
 * now resolves. Suspend calls look up the held manager when invoked. LiveData-returning calls go
 * through nullValueOnSwap, which forwards the manager held when the LiveData was built; once a
 * different manager is posted, observers receive null instead.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.model.Booking
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.koin.core.Koin
import org.threeten.bp.LocalDate

internal class BookingManagerDecorator(first: BookingManager) :
    AbstractDecorator<BookingManager>(first), BookingManager {

    /**
     * The instance is read before the call starts, so a call already running after a swap finishes
     * on the old manager.
     */
    override suspend fun createBooking(
        unitId: String,
        startsAt: String,
        endsAt: String,
        uniqueRequestId: String
    ) = instance().createBooking(unitId, startsAt, endsAt, uniqueRequestId)

    /**
     * Example: built while manager A is held, it forwards A's LiveData; after a swap to B it
     * switches to a LiveData holding null, and it does not requery B.
     */
    override fun createBookingInClusterLiveData(unitOrClusterId: String, startsAt: Long) =
        nullValueOnSwap { it.createBookingInClusterLiveData(unitOrClusterId, startsAt) }

    override fun createBookingLiveData(
        iotUnit: IotUnit,
        startsAt: Long,
        endsAt: Long?
    ) = nullValueOnSwap { it.createBookingLiveData(iotUnit, startsAt, endsAt) }

    override fun endBookingNowLiveData(booking: Booking) =
        nullValueOnSwap { it.endBookingNowLiveData(booking) }

    override suspend fun getBookableParameters(unitId: String) =
        instance().getBookableParameters(unitId)

    override suspend fun getBookableUnits(
        parentUnitId: String,
        pageConfig: PageConfig,
        endsAfter: String
    ) = instance().getBookableUnits(parentUnitId, pageConfig, endsAfter)

    override suspend fun getBookings(endsAfter: String, startsBefore: String, pageConfig: PageConfig) =
        instance().getBookings(endsAfter, startsBefore, pageConfig)

    /**
     * Each read of this property builds a new wrapped LiveData tied to the manager held at that
     * moment, so observers should keep the one they got.
     */
    override val myBookingsLiveData get() = nullValueOnSwap { it.myBookingsLiveData }

    override suspend fun getSchedules(
        unitId: String,
        endsAfter: String,
        startsBefore: String,
        pageConfig: PageConfig
    ) = instance().getSchedules(unitId, endsAfter, startsBefore, pageConfig)

    /**
     * A null iotUnit is passed through unchanged to the held manager.
     */
    override fun getSchedulesLiveData(from: LocalDate, to: LocalDate, iotUnit: IotUnit?) =
        nullValueOnSwap { it.getSchedulesLiveData(from, to, iotUnit) }

    override suspend fun removeBooking(id: String) = instance().removeBooking(id)

    /**
     * Throws if Koin has no BookingManager binding, because get is used rather than getOrNull.
     */
    override fun swap(koin: Koin) {
        swap(koin.get<BookingManager>())
    }
}
