/*
 * Builds derived ObservableData on top of mediators: mapping, dropping repeats, merging several
 * sources and switching to inner data, plus a plain observer. Observing a result subscribes to its
 * sources through MediatorObservableData. observeNotNull and switchNotNull also stop when their
 * Cancellation fires.
 */
package com.dalronor.observable

object Transformations {

    fun <I, O> map(source: ObservableData<out I>, mapper: (I?) -> O): ObservableData<O> =
        MediatorObservableData<O>().apply {
            // The mapper also gets null when the source holds null.
            addSource(source) { value = mapper(it) }
        }

    /**
     * Emits only values that differ from the previous one.
     */
    fun <T> distinct(source: ObservableData<T>): ObservableData<T> =
        object : MediatorObservableData<T>() {
            // Lets the first value through even if it equals the null the mediator starts with.
            // Example: the inputs 1, 1, 2 are emitted as 1, 2.
            private var hasValue = false

            init {
                addSource(source) {
                    if (!hasValue || it != value) {
                        hasValue = true
                        value = it
                    }
                }
            }
        }

    /**
     * Maps the value of whichever source changed.
     */
    fun <I, O> multiMap(sources: Collection<ObservableData<out I>>, mapper: (I?) -> O): ObservableData<O> =
        MediatorObservableData<O>().apply {
            // The result holds the mapped value of whichever source emitted last.
            sources.forEach { source -> addSource(source) { value = mapper(it) } }
        }

    /**
     * Calls [callback] with each non-null value until [cancellation] is cancelled.
     */
    fun <T : Any> observeNotNull(source: ObservableData<out T?>, cancellation: Cancellation, callback: (T) -> Unit) {
        // Checking isCancelled here drops values that arrive between cancel and the removal below.
        val observer: (T?) -> Unit = { if (!cancellation.isCancelled) it?.let(callback) }
        source.observe(observer)
        cancellation.onCancelled { source.removeObserver(observer) }
    }

    /**
     * Follows the data that [callback] gives for the latest non-null value of [source].
     */
    fun <T : Any, R> switchNotNull(
        source: ObservableData<out T?>,
        cancellation: Cancellation,
        callback: (T) -> ObservableData<R>
    ): ObservableData<R> = object : MediatorObservableData<R>() {
        // The inner data currently followed.
        private var inner: ObservableData<R>? = null

        init {
            addSource(source) { outer ->
                if (outer == null || cancellation.isCancelled) return@addSource
                val next = callback(outer)
                // The same instance is not subscribed to again.
                if (next === inner) return@addSource
                inner?.let { removeSource(it) }
                inner = next
                addSource(next) { value = it }
            }
            // On cancel both subscriptions end, and the last value stays.
            cancellation.onCancelled { removeSource(source); inner?.let { removeSource(it) } }
        }
    }
}
