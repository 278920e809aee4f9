/*
 * Supplies Koin with GetTapkeyAccessToken, built as GetTapkeyAccessTokenImpl from the
 * AccessPointRepository and a Decryptor.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessTokenImpl
import com.dalronor.smartspaces.domain.internal.Decryptor
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_39 : Function2<Scope, ParametersHolder, GetTapkeyAccessToken> {
    /**
     * The Decryptor here is the same interface that DomainKoinModuleModule1_40 constructs from the
     * RSA and AES decryption use cases; both arguments use default bindings.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): GetTapkeyAccessToken =
        GetTapkeyAccessTokenImpl(
            factory.get(AccessPointRepository::class, null, null),
            factory.get(Decryptor::class, null, null)
        )
}
