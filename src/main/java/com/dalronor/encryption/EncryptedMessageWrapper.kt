/*
 * Read-only view of an encrypted message as three strings: cipher text, IV and tag.
 */
package com.dalronor.encryption

interface EncryptedMessageWrapper {
    val cipherText: String
    val iv: String
    val tag: String
}
