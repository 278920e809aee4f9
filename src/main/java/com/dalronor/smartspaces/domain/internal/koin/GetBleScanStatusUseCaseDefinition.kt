package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCaseImpl

internal object GetBleScanStatusUseCaseDefinition :
    (yd.a_2, vd.a_2) -> GetBleScanStatusUseCase {
    /**
     * Status comes straight from the scanner data source, not through BleScanRepository.
     */
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) =
        GetBleScanStatusUseCaseImpl(scope.h(BleScannerDataSource::class, null, null))
}
