/*
 * Serves the unit list and the opening. getUnits combines three flows: the successful unit lists,
 * each scanner emission, and today's bookings of others (null when availability is ignored). For
 * each combination it parses the units against the current calibration threshold, then filters and
 * sorts them, throttled to the update interval. open runs inside a liveData builder: it finds the
 * unit through getUnits, checks lock access for BlueId hardware, then hands over to FindScanStep
 * and emits progress along the way. The status comes from UnitControllerImplStatus, whose flow
 * also starts and stops scanning.
 */
package com.dalronor.smartspaces.sdk.internal.unit

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.BackendBookingRepository
import com.dalronor.smartspaces.backend.model.BeBooking
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCase
import com.dalronor.smartspaces.domain.time.DateTimeConverter
import com.dalronor.smartspaces.exception.NoAccessToSecureObjectIdException
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.internal.unit.opener.FindScanStep
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Openable
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import com.dalronor.util.koin.DalronorKoinComponent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.parameter.parametersOf
import org.threeten.bp.LocalDate
import kotlin.coroutines.coroutineContext

/**
 * The units (GET units) with their scans, the others' current bookings for the availability, and
 * the opening: find the unit, wait for its advertisement, open it (FindScanStep and the openers).
 */
internal class UnitControllerImpl(
    private val cancellation: Cancellation,
    private val unitsObservable: ObservableData<Response<List<BeUnit>, Void>>,
    private val statusObservable: UnitControllerImplStatus,
    private val backendBookingRepository: BackendBookingRepository,
    private val getScanResultsUseCase: GetBleScansUseCase,
    private val getBleCalibrationUseCase: GetBleCalibrationUseCase,
    private val unitParser: UnitParser,
    private val getBlueIdSecureIdsUseCase: GetBlueIdSecureIdsUseCase,
) : UnitController, DalronorKoinComponent {

    /**
     * asLiveData collects the status flow only while the LiveData has active observers, so the
     * scanning side effect in status() follows observation.
     */
    override val statusLiveData: LiveData<UnitController.Status> = statusObservable.status(cancellation).asLiveData()

    /**
     * Executing and failed responses are dropped, as is a success without data, so downstream sees
     * only loaded lists.
     */
    private fun units(): Flow<List<BeUnit>> =
        unitsObservable.asFlow(cancellation).mapNotNull { it.data.takeIf { _ -> it.status == Response.Status.SUCCESS } }

    /** The scans of the devices in range (each emission of the scanner holds them all). */
    private fun scans(): Flow<Collection<BleScan>> = getScanResultsUseCase.execute()

    /** The bookings once loaded (none when they fail to load). */
    private fun loaded(bookings: ObservableData<Response<List<BeBooking>?, Void>>): Flow<List<BeBooking>> = bookings.asFlow(cancellation)
        .filter { it.status != Response.Status.EXECUTING }.map { it.data.takeIf { _ -> it.status == Response.Status.SUCCESS }.orEmpty() }

    /** Today's bookings of others: all that the user sees less the user's own; null for [Availability.All]. */
    private fun othersBookings(availability: Availability): Flow<List<BeBooking>?> =
        if (availability == Availability.All) flowOf(null) else LocalDate.now().let { today ->
            combine(loaded(backendBookingRepository.getMyBookings()), loaded(backendBookingRepository.getAllBookings(today, today))) { mine, all ->
                all.filter { booking -> mine.none { it.id == booking.id } }
            }
        }

    /**
     * combine emits nothing until all three flows have emitted once, so the first list waits for
     * the units, one scanner emission and the bookings. The transform emits a list and then
     * delays, and conflate keeps only the newest during the pause. With an interval of 1000 ms,
     * three lists within 200 ms give the first at once and the third a second later.
     */
    override fun getUnits(availability: Availability, sorting: Sorting, type: IotUnit.Type?, updateIntervalMillis: Long): Flow<List<IotUnit>> =
        combine(units(), scans(), othersBookings(availability)) { units, scans, bookings ->
            val now = System.currentTimeMillis()
            // The threshold is read on each emission, so a changed calibration applies from the
            // next scan emission on.
            unitParser.parse(units, scans, getBleCalibrationUseCase.execute().threshold)
                .filter { type == null || it.type == type }
                .filter { unit -> bookings == null || !unit.isBookable || bookings.none { isCurrent(it, unit, now) } }
                .let { list -> if (sorting == Sorting.Distance) list.sortedByDescending { it.distance ?: Float.NEGATIVE_INFINITY } else list }
        }.conflate().transform { emit(it); delay(updateIntervalMillis) }

    /**
     * A booking without an actuator covers every actuator of its unit. A start that converts to
     * null counts as never begun, and an end that is missing or converts to null never ends. A
     * booking from 10:00 to 11:00 is current at 10:30 but not at 11:00 exactly, because the end is
     * exclusive.
     */
    private fun isCurrent(booking: BeBooking, unit: IotUnit, now: Long): Boolean =
        booking.unitId == unit.unitId && (booking.actuatorId == null || booking.actuatorId == unit.actuatorId) &&
            (DateTimeConverter.toEpochMillis(booking.startsAt) ?: Long.MAX_VALUE) <= now &&
            (booking.endsAt?.let { DateTimeConverter.toEpochMillis(it) } ?: Long.MAX_VALUE) > now

    /**
     * Every list is wrapped as a success, so this LiveData never carries an executing or failed
     * state.
     */
    override fun getUnitsLiveData(availability: Availability, sorting: Sorting, type: IotUnit.Type?, updateIntervalMillis: Long) =
        getUnits(availability, sorting, type, updateIntervalMillis).map { Response.success<List<IotUnit>, Void>(it) }.asLiveData()

    /**
     * Openables that are not IotUnits carry no actuator, so any actuator of the unit may be
     * opened.
     */
    override fun openLiveData(openable: Openable, cancellationSignal: CancellationSignal) =
        open(openable.unitId, cancellationSignal, (openable as? IotUnit)?.actuatorId)

    override fun openAsLiveData(unitId: String, cancellationSignal: CancellationSignal) = open(unitId, cancellationSignal)

    /** Opens the unit [unitId], its actuator [actuatorId] when given; a cancelled opening ends in a failure. */
    private fun open(unitId: String, cancellationSignal: CancellationSignal, actuatorId: String? = null): LiveData<Response<IotUnit, OpeningProgress>> =
        liveData(Dispatchers.background) {
            // the signal cancels the opening, a child of this block, which then emits its failure
            val opening = Job(coroutineContext[Job])
            // Cancels only the child job, not the liveData block, so the catch below can still
            // emit the failure.
            val listener: (Exception) -> Unit = { opening.cancel() }
            cancellationSignal.addListener(listener)
            // Taken before the search so that the duration posted with the statistics covers the
            // whole opening.
            val started = System.currentTimeMillis()
            try {
                // Running in the child job makes a cancel surface here as a CancellationException,
                // which the catch turns into a failure.
                withContext(opening) {
                    emit(Response.executing(OpeningProgress.SearchingUnit))
                    // The unit only has to be in the list; it need not be nearby. Because combine
                    // needs a scanner emission too, the search fails after 10 s when units or
                    // scans never arrive.
                    val unit = withTimeoutOrNull(SEARCH_TIMEOUT_MILLIS) {
                        getUnits(Availability.All, Sorting.None)
                            .map { units -> units.firstOrNull { it.unitId == unitId && (actuatorId == null || it.actuatorId == actuatorId) } }.first { it != null }
                    } ?: return@withContext emit(Response.fail(IllegalStateException("no openable unit $unitId")))
                    if (unit.hardwareType == IotUnit.HardwareType.BLUE_ID) {
                        // When the secure ids do not arrive in time (null), the opening goes on
                        // without this check.
                        val secureIds = withTimeoutOrNull(SEARCH_TIMEOUT_MILLIS) { getBlueIdSecureIdsUseCase.secureObjectIdsFlow.first() }
                        // Only a loaded list that lacks the unit's connectable id stops the
                        // opening.
                        if (secureIds != null && unit.connectableId !in secureIds) {
                            return@withContext emit(Response.fail(NoAccessToSecureObjectIdException(unit.connectableId)))
                        }
                    }
                    emit(Response.executing(OpeningProgress.SearchingNearby, unit))
                    // The event "open" is a starting point: FindScanStep adds the RSSI, and
                    // OpenerFactory replaces the event with its outcome and adds the duration.
                    val statistics = Statistics(unitId = unit.unitId, actuatorId = unit.actuatorId, event = "open")
                    val step = getKoin().get<FindScanStep> { parametersOf(unit, statistics) }
                    // The lambda runs once the advertisement is found, so Connecting is emitted
                    // right before the opener works.
                    when (val result = step.execute(started) { emit(Response.executing(OpeningProgress.Connecting, unit)) }) {
                        is Result.Success -> emit(Response.success(unit))
                        is Result.Error -> emit(Response.fail(result.throwable))
                    }
                }
            } catch (e: CancellationException) {
                // The failure carries the CancellationException itself, so observers can
                // distinguish a cancel from other failures.
                emit(Response.fail(e))
            } finally {
                // A Job created with a parent keeps that parent from completing until it completes
                // itself, so without this the liveData block would never finish.
                opening.complete()
                // Stops a later signal from reaching this finished opening.
                cancellationSignal.removeListener(listener)
            }
        }

    private companion object {
        /**
         * Limits both the unit search and the wait for the secure ids.
         */
        const val SEARCH_TIMEOUT_MILLIS = 10_000L
    }
}
