/*
 * Keeps results in a ViewModel, with one shared MutableLiveData per string key. It is created on
 * the first get, set or clear, so writers and observers that use the same key share the same data.
 */
package com.dalronor.core.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ViewModelResultHolder : ViewModel() {

    private val map = mutableMapOf<String, MutableLiveData<*>>()

    @Suppress("UNCHECKED_CAST")
    private fun <T> internalGetResult(key: String): MutableLiveData<T> {
        return map[key] as? MutableLiveData<T> ?: MutableLiveData<T>().also {
            map[key] = it
        }
    }

    /**
     * Returns a new wrapper on each call. The wrapper holds only the key and reads the map on
     * every access.
     */
    fun <T> getResult(key: String): ViewModelResult<T> =
        ViewModelResultImpl(key)

    private inner class ViewModelResultImpl<T>(
        private val key: String
    ) : ViewModelResult<T> {
        override fun clear() {
            internalGetResult<T>(key).value = null
        }

        override val data: LiveData<T?>
            get() = internalGetResult(key)
    }

    fun <T> setResult(key: String, t: T) {
        internalGetResult<T>(key).value = t
    }
}
