/*
 * Data source built on an Encryptor. Lookups, contains and destroy go to the injected instance,
 * while encrypt and key generation call Operation directly and don't touch that instance.
 */
package com.dalronor.encryption

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import com.dalronor.encryptor.Encryptor
import com.dalronor.encryptor.Operation

import javax.crypto.SecretKey

class EncryptorDataSourceImpl(private val encryptor: Encryptor) : EncryptorDataSource {
  override fun destroy() = encryptor.destroy()

  override val status: LiveData<EncryptionStatus>
    get() = encryptor.status.map {
      when (it) {
        Encryptor.Status.Destroyed -> EncryptionStatus.Destroyed
        is Encryptor.Status.Fail -> EncryptionStatus.Fail(it.message)
        Encryptor.Status.Loading -> EncryptionStatus.Loading
        Encryptor.Status.Success -> EncryptionStatus.Success
      }
    }

  override fun encrypt(alias: String, data: String, secretKey: SecretKey): EncryptedMessageWrapper =
    EncryptedMessageWrapperImpl(Operation.encrypt(alias, data, secretKey))

  override fun generateSecretKey(): SecretKey = Operation.generateSecretKey()
  override fun getData(alias: String): MutableLiveData<String> = encryptor.getData(alias)
  override fun <T> getObject(alias: String, clazz: Class<T>): MutableLiveData<T> = encryptor.getObject(alias, clazz)
  override fun contains(alias: String) = encryptor.contains(alias)
}
