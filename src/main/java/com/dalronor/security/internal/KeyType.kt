/*
 * Selects which stored key, public or private, RSA decryption uses.
 */
package com.dalronor.security.internal

internal sealed class KeyType {
    object Public : KeyType()
    object Private : KeyType()
}
