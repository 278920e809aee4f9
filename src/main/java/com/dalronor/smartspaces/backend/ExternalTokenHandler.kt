/*
 * Compares a pre-shared token kept in the encryption repository with the given authenticationToken
 * and publishes the outcome to result. checkToken first observes whether a stored token exists. If
 * none exists, result becomes true. Otherwise the stored token is observed, and result becomes
 * true when it differs from authenticationToken and false when it matches. Each observer removes
 * itself after its first non-null value, so one check yields one answer. observeForever throws
 * IllegalStateException off the main thread, so each registration is retried on the main
 * dispatcher.
 */
package com.dalronor.smartspaces.backend

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dalronor.encryption.EncryptionRepository
import com.dalronor.observable.MutableObservableData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

class ExternalTokenHandler(
    encryptionRepository: EncryptionRepository,
    private val authenticationToken: String,
    private val result: MutableObservableData<Boolean>
) {
    /**
     * A null from contains falls back to false, which is handled like a missing token and sets
     * result to true.
     */
    private val contains: LiveData<Boolean> = encryptionRepository.contains("external_pre_shared_auth_token") ?: MutableLiveData(false)
    internal val token: LiveData<String> = encryptionRepository.getData("external_pre_shared_auth_token")
    private val coroutineScopeMain = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun checkToken() {
        try {
            contains.observeForever(containsObserver)
        } catch (e: IllegalStateException) {
            // observeForever must be called on the main thread
            coroutineScopeMain.launch {
                Timber.i("ObserveForever in forced main thread")
                contains.observeForever(containsObserver)
            }
        }
    }

    private val containsObserver = object : Observer<Boolean> {
        override fun onChanged(containsToken: Boolean) {
            if (containsToken == null) return

            // Detaching before acting keeps later emissions from starting a second token lookup or
            // writing result again.
            contains.removeObserver(this)
            if (containsToken) {
                try {
                    token.observeForever(savedTokenObserver)
                } catch (e: IllegalStateException) {
                    coroutineScopeMain.launch {
                        Timber.i("ObserveForever in forced main thread")
                        token.observeForever(savedTokenObserver)
                    }
                }
            } else {
                result.value = true
            }
        }
    }

    internal val savedTokenObserver = object : Observer<String> {
        override fun onChanged(savedToken: String) {
            if (savedToken == null) return

            token.removeObserver(this)
            // With a stored "abc", a given "abc" yields false and a given "xyz" yields true.
            result.value = authenticationToken != savedToken
        }
    }
}
