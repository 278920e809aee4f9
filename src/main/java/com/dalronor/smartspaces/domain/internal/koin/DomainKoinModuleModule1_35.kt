/*
 * Supplies Koin with RegisterMobileDeviceUseCase, built from the Android Context, the device
 * configuration API data source, the KeyRepository from the security package and the
 * DeviceIdDataSource, plus a client id held by the builder instance. The login builders and
 * PostBlueIdDeviceIdUseCase depend on this type.
 */
package com.dalronor.smartspaces.domain.internal.koin

import android.content.Context
import com.dalronor.security.internal.KeyRepository
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.device.internal.DeviceConfigurationApiDataSource
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCaseImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * A class rather than an object because it carries clientId, captured when built and passed
 * unchanged to every RegisterMobileDeviceUseCaseImpl it creates.
 */
internal class DomainKoinModuleModule1_35(private val clientId: String) :
    Function2<Scope, ParametersHolder, RegisterMobileDeviceUseCase> {
    /**
     * The four scope lookups run in argument order; an unregistered Context or data source makes
     * Koin throw before any registration use case exists.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): RegisterMobileDeviceUseCase =
        RegisterMobileDeviceUseCaseImpl(
            factory.get(Context::class, null, null),
            factory.get(DeviceConfigurationApiDataSource::class, null, null),
            factory.get(KeyRepository::class, null, null),
            factory.get(DeviceIdDataSource::class, null, null),
            clientId
        )
}
