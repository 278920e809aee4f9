/*
 * Supplies Koin with GetUserDeviceIdUseCase, built as GetUserDeviceIdUseCaseImpl over the
 * DeviceIdDataSource from the data layer.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCaseImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_37 : Function2<Scope, ParametersHolder, GetUserDeviceIdUseCase> {
    /**
     * OpenBlueIdUseCaseImpl takes a GetUserDeviceIdUseCase as its third dependency, so it reaches
     * the device id source through this type.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): GetUserDeviceIdUseCase =
        GetUserDeviceIdUseCaseImpl(factory.get(DeviceIdDataSource::class, null, null))
}
