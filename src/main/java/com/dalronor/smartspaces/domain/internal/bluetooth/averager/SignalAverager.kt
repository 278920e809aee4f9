package com.dalronor.smartspaces.domain.internal.bluetooth.averager

/**
 * Calculation of various signal average results using previous result as source so that each items coming to
 * the function is average on by one.
 */
interface SignalAverager {
    /**
     * Each call updates the running estimate and returns it, so successive calls on one instance
     * depend on each other.
     */
    fun average(value: Float): Float

    companion object {
        private fun createKalmanSignalAverager(factor: Int): SignalAverager = KalmanSignalAverager(factor)
        fun create(kalmanFactor: Int): SignalAverager = createKalmanSignalAverager(kalmanFactor)
    }
}
