package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParser
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParserImpl

internal object BleScanParserDefinition : (yd.a_2, vd.a_2) -> BleScanParser {
    /**
     * The mapper list is the fixed companion constant, not something from the scope. Only the
     * calibration comes from the scope.
     */
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) = BleScanParserImpl(
        BleScanParserImpl.BLE_SCAN_MAPPER_LIST,
        scope.h(BleCalibration::class, null, null)
    )
}
