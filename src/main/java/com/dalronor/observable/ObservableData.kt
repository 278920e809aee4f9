package com.dalronor.observable

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * A value holder that observers follow, on any thread. A new observer gets the current value at
 * once if one was ever set, then every later one. [onActive] runs when the first observer comes,
 * [onInactive] when the last one goes.
 */
abstract class ObservableData<out T> {

    private val observers = mutableListOf<(T?) -> Unit>()

    @Volatile
    private var isSet = false

    @Volatile
    private var current: T? = null

    @Volatile
    private var version = 0

    open val value: T?
        get() = current

    fun observe(observer: (T?) -> Unit) {
        val first = synchronized(observers) {
            if (observer in observers) return
            observers.add(observer)
            observers.size == 1
        }
        val versionBefore = version
        if (first) onActive()
        // a value that onActive set has reached the observer already
        if (isSet && version == versionBefore) observer(current)
    }

    fun removeObserver(observer: (T?) -> Unit) {
        val last = synchronized(observers) { observers.remove(observer) && observers.isEmpty() }
        if (last) onInactive()
    }

    fun hasObservers(): Boolean = synchronized(observers) { observers.isNotEmpty() }

    /**
     * The non-null values, until the collector stops or [cancellation] is cancelled.
     */
    fun asFlow(cancellation: Cancellation): Flow<T> = callbackFlow {
        val observer: (T?) -> Unit = { it?.let { value -> trySend(value) } }
        observe(observer)
        cancellation.onCancelled { close() }
        awaitClose { removeObserver(observer) }
    }

    protected fun dispatch(newValue: @UnsafeVariance T?) {
        current = newValue
        isSet = true
        version++
        synchronized(observers) { observers.toList() }.forEach { it(newValue) }
    }

    protected open fun onActive() = Unit

    protected open fun onInactive() = Unit
}
