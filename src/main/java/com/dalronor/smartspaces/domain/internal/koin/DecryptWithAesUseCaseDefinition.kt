package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.security.internal.DecryptWithAesUseCase
import com.dalronor.security.internal.DecryptWithAesUseCaseImpl

/**
 * Nothing is taken from the scope, and each invoke constructs a fresh instance.
 */
internal object DecryptWithAesUseCaseDefinition :
    (yd.a_2, vd.a_2) -> DecryptWithAesUseCase {
    override operator fun invoke(
        scope: yd.a_2,
        parameters: vd.a_2
    ) = DecryptWithAesUseCaseImpl()
}
