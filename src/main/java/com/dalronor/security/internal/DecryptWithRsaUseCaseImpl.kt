/*
 * Decrypts PKCS#1-padded RSA ciphertext on the background dispatcher, choosing the public or
 * private key from KeyRepository according to KeyType. The key lookup runs inside the try block,
 * so a repository failure and a cipher error both return Result.Error and nothing is thrown to the
 * caller.
 */
package com.dalronor.security.internal

import android.annotation.SuppressLint
import com.dalronor.response.Result
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import java.security.Key
import javax.crypto.Cipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DecryptWithRsaUseCaseImpl(private val keyRepository: KeyRepository) :
    DecryptWithRsaUseCase {

    @SuppressLint("GetInstance")
    override suspend fun execute(byteArray: ByteArray, keyType: KeyType): Result<ByteArray> =
        withContext(Dispatchers.background) {
            try {
                val cipher: Cipher = Cipher.getInstance(TRANSFORMATION)
                val key: Key = getKey(keyType)

                cipher.init(Cipher.DECRYPT_MODE, key)
                // doFinal decrypts a single RSA block. Input longer than the key's modulus size
                // throws, and that yields Result.Error.
                Result.Success(cipher.doFinal(byteArray))
            } catch (e: Exception) {
                Result.Error(e)
            }
        }

    private suspend fun getKey(keyType: KeyType): Key {
        // The when covers both sealed subtypes, so it needs no else branch.
        return when (keyType) {
            KeyType.Public -> keyRepository.getPublicKey()
            KeyType.Private -> keyRepository.getPrivateKey()
        }
    }

    companion object {
        private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    }
}
