/*
 * Loads the stored Tapkey credentials from the repository and decrypts their access token with
 * their own iv and key. A repository error is returned unchanged, so decryption runs only after
 * the credentials have loaded.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.internal.Decryptor

internal class GetTapkeyAccessTokenImpl(
    private val accessPointRepository: AccessPointRepository,
    private val decryptor: Decryptor
) : GetTapkeyAccessToken {
    override suspend fun execute(): Result<TapkeyAccessToken> =
        when (val credentialsResult = accessPointRepository.getTapkeyCredentials()) {
            is Result.Success -> with(credentialsResult.data) {
                // Each credential field is unwrapped with .value before decrypting, and the
                // decrypt result is then mapped into the token type.
                decryptor.decrypt(data = accessToken.value, iv = iv.value, key = key.value).mapData { TapkeyAccessToken(it) }
            }
            is Result.Error -> credentialsResult
        }
}
