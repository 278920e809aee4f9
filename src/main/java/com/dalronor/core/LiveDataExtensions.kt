/*
 * Merges two LiveData streams into one whose value is recomputed by a caller-supplied function
 * whenever either source emits.
 */
package com.dalronor.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

@SuppressWarnings("UnusedPrivateMember")
fun <T, K, R> LiveData<T>.combineWith(
    liveData: LiveData<K>,
    block: (T?, K?) -> R
): LiveData<R> {
    val result = MediatorLiveData<R>()
    // Both sources recompute with the latest values of both streams; a stream that has not emitted
    // yet contributes null.
    result.addSource(this) {
        @Suppress("UNCHECKED_CAST")
        result.value = block(this.value, liveData.value)
    }
    result.addSource(liveData) {
        @Suppress("UNCHECKED_CAST")
        result.value = block(this.value, liveData.value)
    }
    return result
}
