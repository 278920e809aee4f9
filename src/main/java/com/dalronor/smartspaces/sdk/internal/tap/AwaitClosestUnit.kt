/*
 * Works out which unit a tap points at. start() reads the calibration once and wraps it in a
 * TimedCalibration that starts now. It takes the unit list from the observable's current value,
 * filtered by actuator. A background coroutine then waits for the first scan that reaches the
 * calibration's current value and belongs to one of those units. It finishes the calibration and
 * passes the matching unit, or null, to the callback on that coroutine, and the caller's
 * Cancellation can cancel it.
 */
package com.dalronor.smartspaces.sdk.internal.tap

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCase
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import com.dalronor.util.provider.HandlerProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Waits for the first advertisement of a unit (of [actuatorId], or any when empty) that is strong
 * enough for the tap calibration, whose threshold relaxes while it waits; calls [callback] with the
 * unit, or with null when none comes in time.
 */
internal class AwaitClosestUnit(
    private val actuatorId: String,
    private val cancellation: Cancellation,
    private val unitParser: UnitParser,
    private val unitsObservable: ObservableData<Response<List<BeUnit>, Void>>,
    private val handlerProvider: HandlerProvider,
    private val findFirstBleScanUseCase: FindFirstBleScanUseCase,
    private val getBleCalibrationUseCase: GetBleCalibrationUseCase,
    private val callback: (IotUnit?) -> Unit,
) {
    fun start() {
        val calibration = getBleCalibrationUseCase.execute()
        val timedCalibration = TimedCalibration(System.currentTimeMillis(), calibration, handlerProvider)
        // Only the unit list matters here. While no units are loaded the list is empty, so no scan
        // can match and the callback gets null once the timeout passes.
        val units = unitParser.parse(unitsObservable.value?.data.orEmpty(), emptyList(), 0f)
            .filter { actuatorId.isEmpty() || it.actuatorId == actuatorId }
        val job = CoroutineScope(Dispatchers.background).launch {
            val scan = withTimeoutOrNull(TIMEOUT_MILLIS) {
                // The predicate reads timedCalibration.get() anew for each scan, so each scan is
                // compared with the value at the moment it arrives.
                findFirstBleScanUseCase.execute { scan ->
                    scan.signalAverage >= timedCalibration.get() && units.any { unitParser.matches(scan, it.connectableId) }
                }
            }
            Timber.d("closest scan: %s of %d units", scan, units.size)
            timedCalibration.finish()
            // Given one scan and a threshold of negative infinity, closest returns the unit that
            // scan matches, marked nearby with the scan's distance.
            callback(scan?.let { unitParser.closest(units, listOf(it), Float.NEGATIVE_INFINITY) })
        }
        // A cancel while the scan is awaited ends the coroutine at that point, so neither finish
        // nor the callback runs.
        cancellation.onCancelled { job.cancel() }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 5_000L
    }
}
