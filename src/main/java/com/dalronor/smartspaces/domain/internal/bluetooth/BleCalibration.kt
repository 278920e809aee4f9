/*
 * Contract exposing two Float levels, fed integer samples through calibrate, with relax returning
 * a Float.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

@Suppress("MagicNumber")
interface BleCalibration {

    val minRssi: Float
    val threshold: Float

    fun calibrate(value: Int)

    fun relax(): Float
}
