/*
 * Provides GetBleCalibrationUseCaseImpl backed by the BleCalibration from the scope, the same type
 * that BleScanParserDefinition consumes.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCaseImpl

internal object GetBleCalibrationUseCaseDefinition :
    (Scope, ParametersHolder) -> GetBleCalibrationUseCase {
    /**
     * Whether the parser and this use case share one calibration depends on how BleCalibration is
     * registered, because this performs only an unqualified lookup.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        GetBleCalibrationUseCaseImpl(scope.get(BleCalibration::class, null, null))
}
