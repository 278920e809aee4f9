/*
 * Builds the BleScanParser from a fixed mapper list and the BleCalibration resolved from the
 * scope, so parsing always needs a calibration definition to be available.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParser
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParserImpl

internal object BleScanParserDefinition : (Scope, ParametersHolder) -> BleScanParser {
    /**
     * The mapper list comes from BleScanParserImpl itself rather than from the scope, so changing
     * the mappers means changing that class, not this wiring.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) = BleScanParserImpl(
        BleScanParserImpl.BLE_SCAN_MAPPER_LIST,
        scope.get(BleCalibration::class, null, null)
    )
}
