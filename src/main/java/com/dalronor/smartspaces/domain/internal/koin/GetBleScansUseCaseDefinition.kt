/*
 * Supplies GetBleScansUseCaseImpl on top of the BleScanRepository, so obtaining it also pulls in
 * the data source, parser, calibration and Context through their definitions when those are
 * registered.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCaseImpl

internal object GetBleScansUseCaseDefinition : (Scope, ParametersHolder) -> GetBleScansUseCase {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        GetBleScansUseCaseImpl(scope.get(BleScanRepository::class, null, null))
}
