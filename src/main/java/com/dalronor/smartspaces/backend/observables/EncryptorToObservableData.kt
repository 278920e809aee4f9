/*
 * Adapts a MutableLiveData to a MutableObservableData. The first LiveData value is copied in once,
 * then the observer removes itself. Later writes are posted back to the LiveData. Registration
 * must happen on the main thread, so it falls back to a main-dispatcher coroutine that runs after
 * the constructor returns.
 */
package com.dalronor.smartspaces.backend.observables

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dalronor.observable.MutableObservableData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

internal class EncryptorToObservableData<T>(
    private val liveData: MutableLiveData<T>
) : MutableObservableData<T>() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the whole scope.
     */
    private val coroutineScopeMain = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Takes only the first value emitted by the LiveData
    val observer: Observer<T> = object : Observer<T> {
        override fun onChanged(t: T) {
            liveData.removeObserver(this)
            // An equal value is not assigned again, which avoids a redundant set and post back to
            // the LiveData.
            if (value != t) {
                value = t
            }
        }
    }

    init {
        try {
            liveData.observeForever(observer)
        } catch (e: IllegalStateException) {
            // observeForever is not allowed off the main thread, so retry there
            coroutineScopeMain.launch {
                Timber.i("ObserveForever in forced main thread")
                liveData.observeForever(observer)
            }
        }
    }

    override fun onSetValue(t: T) {
        // postValue accepts writes from any thread; the LiveData update lands later on the main
        // thread.
        liveData.postValue(t)
    }
}
