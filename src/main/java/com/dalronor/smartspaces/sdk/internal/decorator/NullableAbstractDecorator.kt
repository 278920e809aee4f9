package com.dalronor.smartspaces.sdk.internal.decorator

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import org.koin.core.Koin
import timber.log.Timber

internal abstract class NullableAbstractDecorator<T>(first: T?) {
    private val _instanceLiveData = MutableLiveData<T>(first)

    fun <S> nullValueOnSwap(block: (T) -> LiveData<S>) = changeValueOnSwap(null, block)

    // Forwards the block's LiveData while the instance stays the same; after a swap it emits newValue instead.
    private fun <S> changeValueOnSwap(newValue: S?, block: (T) -> LiveData<S>): LiveData<S> {
        // If no instance is held, this returns an empty MutableLiveData that never emits.
        return instance()?.let { valueAtCreate ->
            // switchMap asks for the first source twice (for its initial value, then on the first
            // emission): one LiveData, so that a request runs once
            val forwarded by lazy { block.invoke(valueAtCreate) }
            instanceLiveData().switchMap { valueAtStart ->
                when (valueAtStart) {
                    // The when branch matches by equals. Any other instance, including one swapped
                    // in and back later, takes the else branch.
                    valueAtCreate -> forwarded
                    else -> {
                        Timber.d("instance changed!")
                        MutableLiveData<S>().apply {
                            value = newValue
                        }
                    }
                }
            }
        } ?: MutableLiveData()
    }

    open fun instance(): T? {
        return _instanceLiveData.value
    }

    protected fun instanceLiveData(): LiveData<T> {
        return _instanceLiveData
    }

    /**
     * On the main thread the new instance is visible at once. Elsewhere postValue defers it, so
     * instance() still returns the previous one until the main looper runs. Only the last of
     * several pending posts is applied.
     */
    open fun swap(other: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _instanceLiveData.value = other
        } else {
            _instanceLiveData.postValue(other)
        }
    }

    abstract fun swap(koin: Koin)
}
