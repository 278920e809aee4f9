package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCaseImpl

/**
 * Reads scans through BleScanRepository, which is built from the scanner data source and the
 * parser.
 */
internal object GetBleScansUseCaseDefinition : (yd.a_2, vd.a_2) -> GetBleScansUseCase {
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) =
        GetBleScansUseCaseImpl(scope.h(BleScanRepository::class, null, null))
}
