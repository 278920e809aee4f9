/*
 * Wraps a MutableLiveData in an EncryptorToObservableData, exposing it through the observable API.
 */
package com.dalronor.smartspaces.backend.observables

import androidx.lifecycle.MutableLiveData
import com.dalronor.observable.MutableObservableData

internal fun <T> MutableLiveData<T>.toMutableObservableData(): MutableObservableData<T> {
    return EncryptorToObservableData(this)
}
