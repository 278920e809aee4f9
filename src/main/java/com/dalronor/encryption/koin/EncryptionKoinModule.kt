/*
 * Koin module for the encryption stack: one shared Encryptor, Gson and KeyRepository, plus a new
 * data source and repository for each request.
 */
package com.dalronor.encryption.koin

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.encryption.EncryptionRepositoryImpl
import com.dalronor.encryption.EncryptorDataSource
import com.dalronor.encryption.EncryptorDataSourceImpl
import com.dalronor.encryptor.Encryptor
import com.dalronor.encryptor.serializer.gson.GsonSerializer
import com.dalronor.security.internal.KeyRepository
import com.dalronor.security.internal.KeyRepositoryImpl
import com.google.gson.Gson

import org.koin.dsl.module

object EncryptionKoinModule {
  fun module() = module {
    // The serializer gets the Gson single declared below; Koin resolves definitions when they are
    // requested, so declaration order doesn't matter.
    single { Encryptor.create("sw-backend-encryptor", get(), GsonSerializer.create(get())) }

    factory<EncryptorDataSource> { EncryptorDataSourceImpl(get()) }
    // Its get() resolves the data-source factory, so each repository gets a new data source around
    // the same Encryptor.
    factory<EncryptionRepository> { EncryptionRepositoryImpl(get()) }

    // the Gson of the object serializer above, and the device key pair of the domain's use cases
    single { Gson() }
    single<KeyRepository> { KeyRepositoryImpl() }
  }
}
