package com.dalronor.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

object TransformationsHelper {

    /**
     * The result holds o until source first emits, then func(x) of each emission; o!! throws
     * NullPointerException when the default is null.
     */
    fun <X, Y> mapWithDefault(source: LiveData<X>, o: Y, func: (X) -> Y): LiveData<Y> {
        val result = MediatorLiveData<Y>()
        result.value = o!!
        result.addSource(source) { x ->
            result.value = func(x)
        }
        return result
    }

    /**
     * Creates a [MediatorLiveData] from all the [sources] and triggers recalculation
     * of output every time any of the sources changes.
     *
     * @param sources Arbitrary count of [LiveData] to listen over.
     * @param processData Lambda that is triggered every time any of the sources emits a value.
     *
     * @returns A [LiveData] that contains all the sources and emits a new value every time any of the
     * source is triggered.
     */

    fun <T> mediate(
            vararg sources: LiveData<out Any>,
            processData: MutableLiveData<T>.() -> Unit
    ): LiveData<T> {
        val result = MediatorLiveData<T>()
        // Each source reruns processData with result as receiver, so the lambda must set the value
        // itself; passing one LiveData twice makes MediatorLiveData throw
        // IllegalArgumentException.
        sources.forEach { source ->
            result.addSource(source) { result.processData() }
        }
        return result
    }

}
