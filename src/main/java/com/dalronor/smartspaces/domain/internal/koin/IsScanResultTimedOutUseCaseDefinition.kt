package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCaseImpl

internal object IsScanResultTimedOutUseCaseDefinition :
    (yd.a_2, vd.a_2) -> IsScanResultTimedOutUseCase {
    /**
     * Timeout checks depend only on the scanner data source, not on the parsed scans in
     * BleScanRepository.
     */
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) =
        IsScanResultTimedOutUseCaseImpl(scope.h(BleScannerDataSource::class, null, null))
}
