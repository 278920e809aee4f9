/*
 * Supplies Koin with GetBlueIdStatusUseCase, built as GetBlueIdStatusUseCaseImpl over the default
 * BlueIDSdkDataSource.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCaseImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_29 : Function2<Scope, ParametersHolder, GetBlueIdStatusUseCase> {
    /**
     * The SDK data source comes from the caller's scope, so the use case reads whatever instance
     * that scope's binding yields.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): GetBlueIdStatusUseCase =
        GetBlueIdStatusUseCaseImpl(factory.get(BlueIDSdkDataSource::class, null, null))
}
