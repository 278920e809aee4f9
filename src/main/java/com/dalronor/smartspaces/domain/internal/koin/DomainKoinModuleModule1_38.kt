/*
 * Supplies Koin with LogoutUserUseCase, built as LogoutUserUseCaseImpl over EncryptionRepository
 * and DeviceIdDataSource.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCaseImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_38 : Function2<Scope, ParametersHolder, LogoutUserUseCase> {
    /**
     * EncryptionRepository comes from the encryption package rather than the security package used
     * by the device and decryption builders; both dependencies are resolved from the same scope.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): LogoutUserUseCase =
        LogoutUserUseCaseImpl(
            factory.get(EncryptionRepository::class, null, null),
            factory.get(DeviceIdDataSource::class, null, null)
        )
}
