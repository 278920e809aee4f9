package com.dalronor.smartspaces.sdk.internal

import androidx.lifecycle.LiveData
import com.dalronor.observable.ObservableData

/**
 * The ObservableData as LiveData: observed while the LiveData is active, values posted to the main
 * thread.
 */
internal fun <T> ObservableData<T>.toLiveData(): LiveData<T> = object : LiveData<T>() {
    private val observer: (T?) -> Unit = { postValue(it) }

    override fun onActive() = observe(observer)

    override fun onInactive() = removeObserver(observer)
}
