/*
 * Builds the RSA decryption use case around the KeyRepository resolved from the Koin scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.security.internal.DecryptWithRsaUseCase
import com.dalronor.security.internal.DecryptWithRsaUseCaseImpl
import com.dalronor.security.internal.KeyRepository

internal object DecryptWithRsaUseCaseDefinition :
    (Scope, ParametersHolder) -> DecryptWithRsaUseCase {
    /**
     * Unlike the AES definition, this one has a dependency, so it fails to resolve when no
     * unqualified KeyRepository is available.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ) = DecryptWithRsaUseCaseImpl(
        scope.get(KeyRepository::class, null, null)
    )
}
