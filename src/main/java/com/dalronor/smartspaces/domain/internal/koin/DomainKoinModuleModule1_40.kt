/*
 * Supplies Koin with the Decryptor, built as DecryptorImpl over the RSA and AES decryption use
 * cases from the security package.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.security.internal.DecryptWithAesUseCase
import com.dalronor.security.internal.DecryptWithRsaUseCase
import com.dalronor.smartspaces.domain.internal.Decryptor
import com.dalronor.smartspaces.domain.internal.DecryptorImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_40 : Function2<Scope, ParametersHolder, Decryptor> {
    /**
     * The RSA use case is passed first and the AES use case second; GetTapkeyAccessTokenImpl takes
     * a Decryptor as its second dependency.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): Decryptor = DecryptorImpl(
        factory.get(DecryptWithRsaUseCase::class, null, null),
        factory.get(DecryptWithAesUseCase::class, null, null)
    )
}
