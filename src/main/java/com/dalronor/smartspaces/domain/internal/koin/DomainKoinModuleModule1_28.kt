/*
 * Supplies Koin with an OpenBlueIdUseCase built from the BlueID SDK data source, the BlueID
 * backend data source and GetUserDeviceIdUseCase, all taken from the same scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_28 : Function2<Scope, ParametersHolder, OpenBlueIdUseCase> {
    /**
     * Arguments are resolved left to right in constructor order; if any one is unregistered, Koin
     * throws before the Impl is created.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): OpenBlueIdUseCase = OpenBlueIdUseCaseImpl(
        factory.get(BlueIDSdkDataSource::class, null, null),
        factory.get(BlueIdBackendDataSource::class, null, null),
        factory.get(GetUserDeviceIdUseCase::class, null, null)
    )
}
