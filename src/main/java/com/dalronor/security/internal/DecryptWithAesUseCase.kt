/*
 * Contract for AES decryption of bytes with a caller-supplied key and IV.
 */
package com.dalronor.security.internal

import com.dalronor.response.Result

internal interface DecryptWithAesUseCase {
    suspend fun execute(data: ByteArray, key: ByteArray, iv: ByteArray): Result<ByteArray>
}
