package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCaseImpl

internal object StartBleScanningUseCaseDefinition :
    (yd.a_2, vd.a_2) -> StartBleScanningUseCase {
    /**
     * Unlike stopping, starting also needs a BleScannerConfiguration. The arguments are
     * positional, with the data source first.
     */
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) =
        StartBleScanningUseCaseImpl(
            scope.h(BleScannerDataSource::class, null, null),
            scope.h(BleScannerConfiguration::class, null, null)
        )
}
