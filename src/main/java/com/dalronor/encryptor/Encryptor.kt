/*
 * Defines the public contract for keeping values under string aliases and exposing them as
 * LiveData, together with a lifecycle status and a destroy call. Callers get instances only
 * through the companion's create, which delegates to the factory held in a private var that starts
 * as the default factory. The default factory wraps the application context, obtains a database
 * for the alias from StorageHelper, and builds an EncryptorImpl. Encryption and decryption reach
 * EncryptorImpl as function values that forward to Operation.
 */
package com.dalronor.encryptor

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import javax.crypto.SecretKey

/**
 * The interface of the Encryptor, it abstracts away the logic behind storing encrypted data.
 */
interface Encryptor {

    /**
     * Observers see Loading, Success, Fail carrying a message, or Destroyed.
     */
    val status: LiveData<Status>
    fun contains(alias: String): LiveData<Boolean>
    fun getData(alias: String): MutableLiveData<String>
    /**
     * The Class argument carries the type at runtime, since generic T is erased and the serializer
     * needs it to convert.
     */
    fun <T> getObject(alias: String, klazz: Class<T>): MutableLiveData<T>
    fun destroy()

    /**
     * Being sealed lets a when over Status be exhaustive without an else branch.
     */
    sealed class Status {
        object Loading : Status()
        object Success : Status()
        data class Fail(val message: String) : Status()
        object Destroyed : Status()
    }

    interface ObjectSerializer {
        fun <T> toObject(value: String, klazz: Class<T>): T
        fun <T> fromObject(t: T, klazz: Class<T>): String
    }

    interface EncryptorFactory {
        fun create(alias: String, context: Context, objectSerializer: ObjectSerializer?): Encryptor
    }

    companion object {

        private val defaultFactory = object : EncryptorFactory {
            override fun create(
                alias: String,
                context: Context,
                objectSerializer: ObjectSerializer?
            ): Encryptor {
                // Taking the application context keeps the instance from holding a shorter-lived
                // context such as an Activity.
                val appContext = context.applicationContext
                val db = StorageHelper.createDatabase(NoDatabaseBackUpContext(appContext), alias)
                return EncryptorImpl(
                    appContext = appContext,
                    db = db,
                    objectSerializer = objectSerializer,
                    alias = alias,
                    encrypt = encrypt,
                    decrypt = decrypt
                )
            }
        }

        private var factory: EncryptorFactory = defaultFactory

        fun create(
            alias: String,
            context: Context,
            objectSerializer: ObjectSerializer?
        ) =
            factory.create(alias, context, objectSerializer)

        /**
         * Held as function values and passed into EncryptorImpl, so the implementation receives
         * its encryption through constructor parameters rather than calling Operation itself.
         */
        internal val encrypt: (String, String, SecretKey) -> EncryptedMessage = { alias, data, secretKey ->
            Operation.encrypt(alias, data, secretKey)
        }

        internal val decrypt: (EncryptedMessage, SecretKey) -> String = { encryptedData, secretKey ->
            Operation.decrypt(encryptedData, secretKey)
        }
    }
}
