/*
 * Supplies Koin with an IsBlueIdInitializedUseCase built over the scope's default
 * BlueIDSdkDataSource binding.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.IsBlueIdInitializedUseCase
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_26 : Function2<Scope, ParametersHolder, IsBlueIdInitializedUseCase> {
    /**
     * Koin's get throws if no unqualified BlueIDSdkDataSource is registered, so the use case is
     * never built without one.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): IsBlueIdInitializedUseCase =
        IsBlueIdInitializedUseCase(factory.get(BlueIDSdkDataSource::class, null, null))
}
