package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCaseImpl

/**
 * Uses the same BleCalibration class key that BleScanParserDefinition also looks up.
 */
internal object GetBleCalibrationUseCaseDefinition :
    (yd.a_2, vd.a_2) -> GetBleCalibrationUseCase {
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) =
        GetBleCalibrationUseCaseImpl(scope.h(BleCalibration::class, null, null))
}
