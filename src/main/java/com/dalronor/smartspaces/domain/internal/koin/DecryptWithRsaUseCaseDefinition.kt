package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.security.internal.DecryptWithRsaUseCase
import com.dalronor.security.internal.DecryptWithRsaUseCaseImpl
import com.dalronor.security.internal.KeyRepository

/**
 * The RSA use case is built with a KeyRepository from the scope, unlike the AES one.
 */
internal object DecryptWithRsaUseCaseDefinition :
    (yd.a_2, vd.a_2) -> DecryptWithRsaUseCase {
    override operator fun invoke(
        scope: yd.a_2,
        parameters: vd.a_2
    ) = DecryptWithRsaUseCaseImpl(
        scope.h(KeyRepository::class, null, null)
    )
}
