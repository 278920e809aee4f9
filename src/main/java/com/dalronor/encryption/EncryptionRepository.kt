/*
 * Contract for encrypting strings with a key the caller supplies, generating keys, and watching
 * stored values and encryptor status by alias through LiveData.
 */
package com.dalronor.encryption

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import javax.crypto.SecretKey

interface EncryptionRepository {
    fun destroy()
    val status: LiveData<EncryptionStatus>
    fun encrypt(alias: String, data: String, secretKey: SecretKey): EncryptedMessageWrapper
    fun generateSecretKey(): SecretKey
    fun getData(alias: String): MutableLiveData<String>
    fun <T> getObject(alias: String, clazz: Class<T>): MutableLiveData<T>
    /**
     * The result is nullable, so callers must handle a missing LiveData as well as its value.
     */
    fun contains(alias: String): LiveData<Boolean>?
}
