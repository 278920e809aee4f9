/*
 * Returns the injected calibration itself, so callers change its threshold directly.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

interface GetBleCalibrationUseCase {
    fun execute(): BleCalibration
}

internal class GetBleCalibrationUseCaseImpl(private val bleCalibration: BleCalibration) : GetBleCalibrationUseCase {
    override fun execute() = bleCalibration
}
