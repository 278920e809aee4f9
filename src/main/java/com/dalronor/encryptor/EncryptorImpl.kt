package com.dalronor.encryptor

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import timber.log.Timber

/**
 * Keeps each value encrypted in [db] under its alias, with an AES key that lives in the Android
 * keystore under [alias]. The LiveData of getData and getObject first receive the stored value
 * (null when there is none), and every value set or posted to them is stored (null removes it).
 * A key that cannot be had, or a stored value it cannot decrypt, turns [status] to Fail.
 */
internal class EncryptorImpl(
    private val appContext: Context,
    private val db: EncryptorDb,
    private val objectSerializer: Encryptor.ObjectSerializer?,
    private val alias: String,
    private val encrypt: (String, String, SecretKey) -> EncryptedMessage,
    private val decrypt: (EncryptedMessage, SecretKey) -> String
) : Encryptor {

    private val _status = MutableLiveData<Encryptor.Status>(Encryptor.Status.Loading)
    override val status: LiveData<Encryptor.Status> = _status

    // one worker thread: the key is loaded first, and reads and writes keep their order
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var secretKey: SecretKey? = null

    init {
        executor.execute {
            try {
                secretKey = loadOrCreateKey()
                _status.postValue(Encryptor.Status.Success)
            } catch (e: Exception) {
                Timber.e(e, "no key for the encryptor of %s in %s", alias, appContext.packageName)
                _status.postValue(Encryptor.Status.Fail("Key unavailable: ${e.message}"))
            }
        }
    }

    private fun loadOrCreateKey(): SecretKey {
        val keyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }
        val spec = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE).apply { init(spec) }.generateKey()
    }

    override fun contains(alias: String): LiveData<Boolean> = MutableLiveData<Boolean>().also { result ->
        executor.execute { result.postValue(db.dao.getMessage(alias) != null) }
    }

    override fun getData(alias: String): MutableLiveData<String> = StoredLiveData(alias, { it }, { it })

    override fun <T> getObject(alias: String, klazz: Class<T>): MutableLiveData<T> {
        val serializer = checkNotNull(objectSerializer) { "The encryptor of ${this.alias} has no object serializer" }
        return StoredLiveData(alias, { serializer.toObject(it, klazz) }, { serializer.fromObject(it, klazz) })
    }

    override fun destroy() {
        executor.execute {
            db.clearAllTables()
            db.close()
            _status.postValue(Encryptor.Status.Destroyed)
        }
        executor.shutdown()
    }

    private fun read(messageAlias: String): String? {
        val message = db.dao.getMessage(messageAlias) ?: return null
        val key = secretKey ?: return null
        return try {
            decrypt(message, key)
        } catch (e: Exception) {
            Timber.e(e, "cannot decrypt %s", messageAlias)
            _status.postValue(Encryptor.Status.Fail("Cannot decrypt $messageAlias: ${e.message}"))
            null
        }
    }

    private fun write(messageAlias: String, data: String?) {
        val key = secretKey ?: return
        if (data == null) {
            db.dao.deleteMessage(messageAlias)
        } else {
            db.dao.putMessage(encrypt(messageAlias, data, key))
        }
    }

    private inner class StoredLiveData<T>(
        private val messageAlias: String,
        private val fromString: (String) -> T,
        private val toString: (T) -> String
    ) : MutableLiveData<T>() {

        // set on the main thread once a caller gives a value; the stored value then stays unshown
        private var valueSet = false

        init {
            executor.execute {
                val stored = read(messageAlias)?.let(fromString)
                // the stored value is shown, not written back
                mainHandler.post { if (!valueSet) super.setValue(stored) }
            }
        }

        override fun setValue(value: T?) {
            valueSet = true
            super.setValue(value)
            val data = value?.let(toString)
            // after destroy (a logout) nothing of the ended session is written
            if (!executor.isShutdown) executor.execute { write(messageAlias, data) }
        }
    }

    private companion object {
        const val KEY_STORE = "AndroidKeyStore"
    }
}
