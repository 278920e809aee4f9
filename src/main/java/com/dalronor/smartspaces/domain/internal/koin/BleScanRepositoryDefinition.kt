package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParser
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepositoryImpl
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource

internal object BleScanRepositoryDefinition : (yd.a_2, vd.a_2) -> BleScanRepository {
    /**
     * Built from the scanner data source and the parser, in that positional order. The parser in
     * turn depends on BleCalibration.
     */
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) =
        BleScanRepositoryImpl(
            scope.h(BleScannerDataSource::class, null, null),
            scope.h(BleScanParser::class, null, null)
        )
}
