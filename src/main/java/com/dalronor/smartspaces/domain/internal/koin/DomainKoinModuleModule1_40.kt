package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.security.internal.DecryptWithAesUseCase
import com.dalronor.security.internal.DecryptWithRsaUseCase
import com.dalronor.smartspaces.domain.internal.Decryptor
import com.dalronor.smartspaces.domain.internal.DecryptorImpl
import org.koin.core.scope.Scope
import vd.a_2

/**
 * Argument order is RSA first, then AES, matching DecryptorImpl's constructor; each is resolved
 * without a qualifier.
 */
internal object DomainKoinModuleModule1_40 : Function2<Scope, a_2, Decryptor> {
    override fun invoke(factory: Scope, it: a_2): Decryptor = DecryptorImpl(
        factory.get(DecryptWithRsaUseCase::class, null, null),
        factory.get(DecryptWithAesUseCase::class, null, null)
    )
}
