/*
 * Adapts KalmanFilter to SignalAverager. A larger factor raises q, so each new reading moves the
 * average less.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth.averager

class KalmanSignalAverager(factor: Int) : SignalAverager {
    private val kalmanFilter = KalmanFilter(
        r = 0.5f,
        q = 0.5f * factor
    )

    override fun average(value: Float): Float {
        return kalmanFilter.filter(value)
    }
}
