/*
 * Produces a tap threshold that loosens over time: a handler ticks a counter every 200 ms, and get
 * subtracts it from 1.3 times the calibration threshold, floored at minRssi. finish stops the
 * ticking and relaxes the calibration if over 500 ms passed since started.
 */
package com.dalronor.smartspaces.sdk.internal.tap

import android.os.Handler
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.util.provider.HandlerProvider
import kotlin.math.max

internal class TimedCalibration(
    private val started: Long,
    private val bleCalibration: BleCalibration,
    handlerProvider: HandlerProvider
) {

    companion object {
        private const val TAP_RELAXATION_INTERVAL = 200L
    }

    private val handler = handlerProvider.createHandler()
    private var relax = 0

    private fun relax() {
        // Reschedules only while below 20, so the counter stops at 21, about 4.2 seconds after
        // construction.
        if (relax < 20) {
            handler.postDelayed(
                { relax() },
                TAP_RELAXATION_INTERVAL
            )
        }
        relax++
    }

    init {
        handler.postDelayed(
            { relax() },
            TAP_RELAXATION_INTERVAL
        )
    }

    fun finish() {
        handler.removeCallbacksAndMessages(null)
        if (System.currentTimeMillis() - started > 500L) {
            bleCalibration.relax()
        }
    }

    fun get(): Float {
        return max(
            (bleCalibration.threshold * 1.3f - relax),
            bleCalibration.minRssi
        )
    }
}
