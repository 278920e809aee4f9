/*
 * Decrypts Base64 data using a Base64 IV and key, returning plaintext inside a Result.
 */
package com.dalronor.smartspaces.domain.internal

import com.dalronor.response.Result

internal interface Decryptor {
    suspend fun decrypt(
        @Base64
        data: String,
        @Base64
        iv: String,
        @Base64
        key: String
    ): Result<String>
}
