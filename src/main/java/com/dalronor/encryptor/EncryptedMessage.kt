package com.dalronor.encryptor

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored value, AES/GCM-encrypted (all fields but the alias in Base64): data is the whole
 * cipher output, which is cipherText followed by the authentication tag.
 */
@Entity(tableName = "encryptedMessage")
data class EncryptedMessage(
    @PrimaryKey val alias: String,
    val data: String,
    val cipherText: String,
    val iv: String,
    val tag: String
)
