/*
 * Holds one nullable value that resets to null when the given cancellation fires, so null also
 * marks an empty cache.
 */
package com.dalronor.smartspaces.backend

import com.dalronor.observable.Cancellation

class Cache<T>(cancellation: Cancellation) {

    private var _value: T? = null

    init {
        cancellation.onCancelled {
            _value = null
        }
    }

    fun setValue(value: T?) {
        this@Cache._value = value
    }

    fun value(): T? {
        return _value
    }
}
