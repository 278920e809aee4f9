/*
 * Merges a stored copy of some data with a stream of fresh responses into one Response stream.
 * Observers see the stored value first, and keep seeing the last good value while a refresh runs
 * or fails. Stored values are emitted as successes. A fresh success replaces the output and is
 * written back to the store when the store is mutable. Both sources are observed from init, so the
 * cancellation must be valid at construction.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.Cancellation
import com.dalronor.observable.MediatorObservableData
import com.dalronor.observable.MutableObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.response.Response.Status.EXECUTING
import com.dalronor.response.Response.Status.FAIL
import com.dalronor.response.Response.Status.SUCCESS

internal class CachedData<T>(
    private val cached: ObservableData<T>,
    fresh: ObservableData<Response<T?, Void>?>,
    cancellation: Cancellation
) : MediatorObservableData<Response<T, Void>>() {

    // Last emitted data, falling back to the cached copy
    private val previousData: T?
        get() = value?.data ?: cached.value

    init {
        Transformations.observeNotNull(cached, cancellation) { cachedData ->
            value = Response.success(cachedData)
        }
        addSource(fresh) { response ->
            when (response?.status) {
                SUCCESS -> {
                    @Suppress("UNCHECKED_CAST")
                    value = Response.success(response.data as T)
                    // Write-back only happens for a mutable store; a read-only cache keeps its old
                    // value while the output still shows the fresh one.
                    if (cached is MutableObservableData<T>) {
                        cached.value = response.data
                    }
                }
                EXECUTING -> {
                    // Loading keeps showing the last value, for example the cached copy while a
                    // refresh runs.
                    value = Response.executing(data = previousData)
                }
                // A null response leaves the current value unchanged.
                null -> Unit
                FAIL -> {
                    val previous = previousData
                    // A failure surfaces only when nothing was ever shown; otherwise the last
                    // value is re-emitted as success and the error is dropped.
                    value = if (previous == null) {
                        Response.fail(response.exception ?: IllegalStateException("call failed"))
                    } else {
                        Response.success(previous)
                    }
                }
            }
        }
    }
}
