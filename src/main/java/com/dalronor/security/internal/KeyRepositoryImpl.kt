/*
 * Keeps one RSA key pair under the alias in the Android keystore and hands out its public or
 * private key. Both getters go through entry, which creates the pair on the first call and reads
 * the stored entry after that.
 */
package com.dalronor.security.internal

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * This device's RSA key pair (2048 bits, PKCS#1 padding) in the Android keystore, made on first
 * use; the backend encrypts for the public key, which the device registration sends.
 */
internal class KeyRepositoryImpl(private val alias: String = "sw-device-rsa-key") : KeyRepository {

    /**
     * Serializes entry, so two first calls cannot both find no alias and generate the pair twice.
     */
    private val mutex = Mutex()

    override suspend fun getPublicKey(): PublicKey = entry().certificate.publicKey

    override suspend fun getPrivateKey(): PrivateKey = entry().privateKey

    private suspend fun entry(): KeyStore.PrivateKeyEntry = mutex.withLock {
        // load(null) must run before the AndroidKeyStore can be read.
        val keyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
        // The pair stays in the keystore, so it is generated only once for each alias.
        if (!keyStore.containsAlias(alias)) {
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_STORE).apply {
                initialize(
                    KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setKeySize(2048)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build()
                )
            }.generateKeyPair()
        }
        // The cast throws if the alias holds a different kind of entry.
        keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry
    }

    private companion object {
        const val KEY_STORE = "AndroidKeyStore"
    }
}
