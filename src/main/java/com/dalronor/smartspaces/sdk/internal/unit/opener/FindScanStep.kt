/*
 * The last search step of an opening. It waits up to 15 s for the first scan whose name is the
 * unit's connectable id. On timeout it says whether the scanner is silent or only the unit is
 * missing. Otherwise it reports Connecting and hands the scan, the statistics with its RSSI, and
 * the start time to OpenerFactory, whose result it returns.
 */
package com.dalronor.smartspaces.sdk.internal.unit.opener

import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCase
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The opening's search for the unit's advertisement; with it the opener for the unit's hardware
 * takes over.
 */
internal class FindScanStep(
    private val unit: IotUnit,
    private val statistics: Statistics,
    private val openerFactory: OpenerFactory,
    private val findFirstBleScanUseCase: FindFirstBleScanUseCase,
    private val isScanResultTimedOut: IsScanResultTimedOutUseCase,
    private val unitParser: UnitParser = UnitParser(),
) {
    suspend fun execute(started: Long, onConnecting: suspend () -> Unit): Result<Unit> {
        // The predicate looks only at the name; signal strength plays no part at this step.
        val scan = withTimeoutOrNull(SCAN_TIMEOUT_MILLIS) {
            findFirstBleScanUseCase.execute { unitParser.matches(it, unit.connectableId) }
        } ?: return Result.Error(
            if (isScanResultTimedOut.execute(SCAN_TIMEOUT_MILLIS)) "the Bluetooth scan gives no results" else "${unit.displayName} is not nearby"
        )
        // Called before the opener, so the Connecting progress is shown while the opener works.
        onConnecting()
        // The RSSI is the one of the scan's current result.
        return openerFactory.open(unit, scan, statistics.copy(rssi = scan.currentScanResult.rssi), started)
    }

    private companion object {
        /**
         * Also the window in which IsScanResultTimedOutUseCase checks for scanner results.
         */
        const val SCAN_TIMEOUT_MILLIS = 15_000L
    }
}
