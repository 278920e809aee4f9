/*
 * Decrypts AES-256 CBC ciphertext with PKCS5 padding on the background dispatcher. The key and IV
 * bytes are wrapped in JCA specs and a fresh Cipher is created on every call. The plaintext is
 * returned as Result.Success, and any failure as Result.Error.
 */
package com.dalronor.security.internal

import android.annotation.SuppressLint
import com.dalronor.response.Result
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DecryptWithAesUseCaseImpl : DecryptWithAesUseCase {

    @SuppressLint("GetInstance")
    override suspend fun execute(data: ByteArray, key: ByteArray, iv: ByteArray): Result<ByteArray> =
        withContext(Dispatchers.background) {
            // A wrong key or IV length, or bad padding in the data, throws here and becomes
            // Result.Error instead of propagating to the caller.
            try {
                val aesKey = SecretKeySpec(key, "AES")

                val ivSpec = IvParameterSpec(iv)

                val cypher = Cipher.getInstance(TRANSFORMATION)
                cypher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec)

                Result.Success(cypher.doFinal(data))
            } catch (exception: Exception) {
                Result.Error(exception)
            }
        }

    companion object {
        /**
         * The transformation fixes a 256-bit key size, CBC mode and PKCS5 padding.
         */
        private const val TRANSFORMATION = "AES_256/CBC/PKCS5Padding"
    }
}
