/*
 * Supplies the public and private keys, and renders a public key as PEM text.
 */
package com.dalronor.security.internal

import android.util.Base64
import java.security.PrivateKey
import java.security.PublicKey

internal interface KeyRepository {
    suspend fun getPublicKey(): PublicKey
    suspend fun getPrivateKey(): PrivateKey
}

/**
 * DEFAULT encoding ends with a newline, which puts the END marker on its own line.
 */
fun PublicKey.asString() = "-----BEGIN PUBLIC KEY-----\n" +
    Base64.encodeToString(this.encoded, Base64.DEFAULT) +
    "-----END PUBLIC KEY-----"
