/*
 * Decrypts a payload whose AES key and IV arrive Base64-encoded and RSA-encrypted. The key and IV
 * are decrypted concurrently with the private key, then the Base64 data is AES-decrypted with them
 * and returned as a UTF-8 string. Failures travel as Result.Error values rather than exceptions,
 * and each one is logged with Timber.
 */
package com.dalronor.smartspaces.domain.internal

import android.annotation.SuppressLint
import android.util.Base64

import com.dalronor.response.Result
import com.dalronor.security.internal.DecryptWithAesUseCase
import com.dalronor.security.internal.DecryptWithRsaUseCase
import com.dalronor.security.internal.KeyType

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import timber.log.Timber

internal class DecryptorImpl(
    private val decryptWithRsaUseCase: DecryptWithRsaUseCase,
    private val decryptWithAesUseCase: DecryptWithAesUseCase
) : Decryptor {

    /**
     * Both RSA decryptions run concurrently inside coroutineScope. Both results are awaited before
     * AES starts, so a failure in one does not cancel the other.
     */
    override suspend fun decrypt(data: String, iv: String, key: String): Result<String> = coroutineScope {
        val decryptedKeyByteArray = async { decryptWithRsa(key) }
        val decryptedIvByteArray = async { decryptWithRsa(iv) }
        when (val result = decryptWithAes(
            data = data,
            key = decryptedKeyByteArray.await(),
            iv = decryptedIvByteArray.await()
        )) {
            is Result.Success -> result.mapData { String(it, Charsets.UTF_8) }
            is Result.Error -> {
                Timber.e(result.throwable)
                Result.Error("could not decrypt encrypted data", result.throwable)
            }
        }
    }

    private suspend fun decryptWithRsa(encrypted: String): Result<ByteArray> {
        // An IllegalArgumentException from malformed Base64 becomes a Result.Error, so it never
        // escapes the async block as an exception.
        val rawBytes = try {
            Base64.decode(encrypted.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
            return Result.Error(e)
        }
        return decryptWithRsaUseCase.execute(rawBytes, KeyType.Private)
    }

    @SuppressLint("NewApi")
    private suspend fun decryptWithAes(data: String, key: Result<ByteArray>, iv: Result<ByteArray>): Result<ByteArray> {
        // The key is checked before the IV, so if both failed, only the key error is reported.
        return when (key) {
            is Result.Error -> {
                Timber.e(key.throwable)
                Result.Error("could not decrypt encrypted key with private key", key.throwable)
            }
            is Result.Success -> {
                when (iv) {
                    is Result.Error -> {
                        Timber.e(iv.throwable)
                        Result.Error("could not decrypt encrypted iv with private key", iv.throwable)
                    }
                    is Result.Success -> {
                        // The data is decoded only after both the key and the IV succeeded. A
                        // decode failure returns the bare exception, with no stage message.
                        val rawBytes = try {
                            Base64.decode(data.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                        } catch (e: IllegalArgumentException) {
                            Timber.e(e)
                            return Result.Error(e)
                        }
                        decryptWithAesUseCase.execute(rawBytes, key.data, iv.data)
                    }
                }
            }
        }
    }

    companion object
}
