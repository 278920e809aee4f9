/*
 * Implements the booking API twice over: LiveData methods turn the REST repository's observable
 * responses into SDK bookings through the shared mapper, while suspend methods hand their string
 * arguments to GraphQL use cases and return their results. The LiveData variants take epoch
 * milliseconds and convert them to ISO 8601 here, while the suspend variants pass their time
 * strings on unchanged.
 */
package com.dalronor.smartspaces.sdk.internal.booking

import androidx.lifecycle.LiveData
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.BackendBookingRepository
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.booking.internal.CreateBookingUseCase
import com.dalronor.smartspaces.domain.booking.internal.GetBookingsUseCase
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetBookableParametersUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetScheduleUseCase
import com.dalronor.smartspaces.domain.time.DateTimeConverter
import com.dalronor.smartspaces.domain.unit.internal.GetBookableUnitsUseCase
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.internal.toLiveData
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.model.Booking
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.threeten.bp.LocalDate

/**
 * Bookings over REST (the backend's observables, as LiveData) and over GraphQL (the domain's use
 * cases).
 */
internal class BookingManagerImpl(
    private val repository: BackendBookingRepository,
    private val bookingMapper: BookingMapper,
    private val cancellation: Cancellation,
    private val getBookingsUseCase: GetBookingsUseCase,
    private val removeBookingUseCase: RemoveBookingUseCase,
    private val getBookableUnitsUseCase: GetBookableUnitsUseCase,
    private val getScheduleUseCase: GetScheduleUseCase,
    private val createBookingUseCase: CreateBookingUseCase,
    private val getBookableParametersUseCase: GetBookableParametersUseCase,
) : BookingManager {

    /**
     * Maps only the data of each response and keeps its status and exception, dropping any
     * progress value; a null response stays null and missing data stays null, so loading and error
     * states pass through unchanged.
     */
    private fun <I, O> ObservableData<Response<I, Void>>.mapData(mapper: (I) -> O): LiveData<Response<O, Void>> =
        @Suppress("UNCHECKED_CAST")
        (Transformations.map(this) { response ->
            response?.let { Response<O, Void>(it.status, it.data?.let(mapper), null, it.exception) }
        }.toLiveData() as LiveData<Response<O, Void>>)

    /**
     * Built once at construction, so every observer shares one LiveData; a null booking list from
     * the backend becomes an empty list before each booking is mapped.
     */
    override val myBookingsLiveData: LiveData<Response<List<Booking>, Void>> =
        repository.getMyBookings().mapData { bookings -> bookings.orEmpty().map(bookingMapper::map) }

    override suspend fun createBooking(unitId: String, startsAt: String, endsAt: String, uniqueRequestId: String) =
        createBookingUseCase.execute(unitId, startsAt, endsAt, uniqueRequestId)

    /**
     * Times go out as ISO 8601; an open end (endsAt null) is sent as an empty string, and the
     * actuator type is derived from the unit's hardware type.
     */
    override fun createBookingLiveData(iotUnit: IotUnit, startsAt: Long, endsAt: Long?) =
        repository.createBooking(
            iotUnit.unitId, iotUnit.actuatorId, UnitParser.actuatorTypeOf(iotUnit.hardwareType), DateTimeConverter.toIso8601(startsAt),
            endsAt?.let { DateTimeConverter.toIso8601(it) }.orEmpty()
        ).mapData(bookingMapper::map)

    /**
     * Only a start time is sent; no end time is passed for a cluster booking.
     */
    override fun createBookingInClusterLiveData(unitOrClusterId: String, startsAt: Long) =
        repository.createBookingInCluster(unitOrClusterId, DateTimeConverter.toIso8601(startsAt)).mapData(bookingMapper::map)

    /**
     * Passed through without mapping, since its response carries no data to convert.
     */
    override fun endBookingNowLiveData(booking: Booking): LiveData<Response<Void?, Void>> =
        repository.endBookingNow(booking.id).toLiveData()

    /**
     * The time bounds are strings handed to the use case as they are, without the epoch conversion
     * the LiveData methods do.
     */
    override suspend fun getBookings(endsAfter: String, startsBefore: String, pageConfig: PageConfig) =
        getBookingsUseCase.execute(endsAfter, startsBefore, pageConfig)

    override suspend fun getSchedules(unitId: String, endsAfter: String, startsBefore: String, pageConfig: PageConfig) =
        getScheduleUseCase.execute(unitId, endsAfter, startsBefore, pageConfig)

    /**
     * A null unit is sent as an empty unit id; unlike myBookingsLiveData the list is not
     * defaulted, but a response without data still stays null through mapData.
     */
    override fun getSchedulesLiveData(from: LocalDate, to: LocalDate, iotUnit: IotUnit?) =
        repository.getBookings(from, to, iotUnit?.unitId.orEmpty()).mapData { bookings -> bookings.map(bookingMapper::map) }

    override suspend fun getBookableUnits(parentUnitId: String, pageConfig: PageConfig, endsAfter: String) =
        getBookableUnitsUseCase.execute(parentUnitId, pageConfig, endsAfter)

    override suspend fun getBookableParameters(unitId: String) = getBookableParametersUseCase.execute(unitId)

    override suspend fun removeBooking(id: String) = removeBookingUseCase.execute(id)
}
