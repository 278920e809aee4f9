/*
 * Supplies a FindFirstBleScanUseCase by wrapping the BleScanRepository found in the Koin scope, in
 * the same function-object form Koin accepts as a definition.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FindFirstBleScanUseCaseFactory : Function2<Scope, ParametersHolder, FindFirstBleScanUseCase> {
    /**
     * The parameters are unused. If no BleScanRepository is bound, scope.get throws instead of
     * returning null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): FindFirstBleScanUseCase =
        FindFirstBleScanUseCaseImpl(scope.get<BleScanRepository>())
}
