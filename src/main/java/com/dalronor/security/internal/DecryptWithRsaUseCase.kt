/*
 * Contract for RSA decryption using either the stored public or private key.
 */
package com.dalronor.security.internal

import com.dalronor.response.Result

internal interface DecryptWithRsaUseCase {
    suspend fun execute(byteArray: ByteArray, keyType: KeyType): Result<ByteArray>
}
