package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCaseImpl

/**
 * Uses the same BleScannerDataSource key as the start, timeout and status definitions.
 */
internal object StopBleScanningUseCaseDefinition :
    (yd.a_2, vd.a_2) -> StopBleScanningUseCase {
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) =
        StopBleScanningUseCaseImpl(scope.h(BleScannerDataSource::class, null, null))
}
