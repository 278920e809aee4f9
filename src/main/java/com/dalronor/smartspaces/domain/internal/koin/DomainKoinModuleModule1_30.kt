/*
 * Supplies Koin with DestroyBlueIdUseCase, built as DestroyBlueIdUseCaseImpl over the same default
 * BlueIDSdkDataSource binding that the other BlueID use cases here resolve.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCaseImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_30 : Function2<Scope, ParametersHolder, DestroyBlueIdUseCase> {
    /**
     * Resolution uses no qualifier and no parameters, matching the unnamed SDK data source
     * binding.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): DestroyBlueIdUseCase =
        DestroyBlueIdUseCaseImpl(factory.get(BlueIDSdkDataSource::class, null, null))
}
