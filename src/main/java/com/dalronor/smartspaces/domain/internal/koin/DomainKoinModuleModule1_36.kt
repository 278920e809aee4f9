/*
 * Supplies Koin with PostBlueIdDeviceIdUseCase, built as PostBlueIdDeviceIdUseCaseImpl over
 * RegisterMobileDeviceUseCase.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCaseImpl
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_36 : Function2<Scope, ParametersHolder, PostBlueIdDeviceIdUseCase> {
    /**
     * No BlueID SDK or backend data source is needed; the only dependency is the device
     * registration use case from the caller's scope.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): PostBlueIdDeviceIdUseCase =
        PostBlueIdDeviceIdUseCaseImpl(factory.get(RegisterMobileDeviceUseCase::class, null, null))
}
