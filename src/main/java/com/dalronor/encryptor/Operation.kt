package com.dalronor.encryptor

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * AES/GCM with a fresh IV per message (chosen by the cipher, as Android keystore keys require);
 * the alias is authenticated too, so a message moved to another alias fails to decrypt.
 */
object Operation {

    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val TAG_LENGTH_BITS = 128
    private const val KEY_SIZE_BITS = 256

    fun encrypt(alias: String, data: String, secretKey: SecretKey): EncryptedMessage {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        cipher.updateAAD(alias.toByteArray())
        val output = cipher.doFinal(data.toByteArray())
        val tagStart = output.size - TAG_LENGTH_BITS / 8
        return EncryptedMessage(
            alias = alias,
            data = output.encode(),
            cipherText = output.copyOfRange(0, tagStart).encode(),
            iv = cipher.iv.encode(),
            tag = output.copyOfRange(tagStart, output.size).encode()
        )
    }

    /**
     * Throws (AEADBadTagException) when the key, alias or any part of the message is not the one
     * it was encrypted with.
     */
    fun decrypt(message: EncryptedMessage, secretKey: SecretKey): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(TAG_LENGTH_BITS, message.iv.decode()))
        cipher.updateAAD(message.alias.toByteArray())
        return String(cipher.doFinal(message.cipherText.decode() + message.tag.decode()))
    }

    fun generateSecretKey(): SecretKey = KeyGenerator.getInstance("AES").apply { init(KEY_SIZE_BITS) }.generateKey()

    private fun ByteArray.encode() = Base64.encodeToString(this, Base64.NO_WRAP)

    private fun String.decode() = Base64.decode(this, Base64.NO_WRAP)
}
