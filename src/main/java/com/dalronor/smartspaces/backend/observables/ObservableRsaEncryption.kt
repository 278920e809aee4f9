package com.dalronor.smartspaces.backend.observables

import android.util.Base64
import com.dalronor.security.internal.KeyRepository
import com.google.gson.Gson
import javax.crypto.Cipher
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * The payload of the X-Sb-Device-Encrypted header: EncryptedPayload as JSON, encrypted with the
 * device's RSA key (the one that the device registration sends) and Base64-encoded.
 */
class ObservableRsaEncryption internal constructor(
    private val keyRepository: KeyRepository,
    private val gson: Gson,
    private val base64Flag: Base64FlagType = Base64FlagType(Base64.NO_WRAP),
    private val clock: () -> Long = System::currentTimeMillis
) {

    /** Null when the key is not available or encryption fails; the request then goes without it. */
    fun generateEncryptedPayload(deviceId: String, requestId: String): String? = try {
        val json = gson.toJson(EncryptedPayload(deviceId, requestId, (clock() / 1000).toString()))
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, runBlocking { keyRepository.getPublicKey() })
        Base64.encodeToString(cipher.doFinal(json.toByteArray(Charsets.UTF_8)), base64Flag.flag)
    } catch (e: Exception) {
        Timber.e(e, "encrypted payload not generated")
        null
    }

    private companion object {
        const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    }
}
