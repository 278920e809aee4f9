/*
 * Repository layer that passes every call unchanged to an EncryptorDataSource. That interface
 * extends EncryptionRepository, so each member maps one to one, and this class keeps no state of
 * its own.
 */
package com.dalronor.encryption

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import javax.crypto.SecretKey

class EncryptionRepositoryImpl(private val encryptorDataSource: EncryptorDataSource) : EncryptionRepository {
  override fun destroy() = encryptorDataSource.destroy()

  /**
   * This is a getter, so each read asks the data source again instead of keeping a LiveData
   * captured at construction.
   */
  override val status: LiveData<EncryptionStatus>
    get() = encryptorDataSource.status

  override fun encrypt(alias: String, data: String, secretKey: SecretKey): EncryptedMessageWrapper =
    encryptorDataSource.encrypt(alias, data, secretKey)

  override fun generateSecretKey(): SecretKey = encryptorDataSource.generateSecretKey()
  override fun getData(alias: String): MutableLiveData<String> = encryptorDataSource.getData(alias)
  override fun <T> getObject(alias: String, clazz: Class<T>): MutableLiveData<T> = encryptorDataSource.getObject(alias, clazz)
  override fun contains(alias: String) = encryptorDataSource.contains(alias)
}
