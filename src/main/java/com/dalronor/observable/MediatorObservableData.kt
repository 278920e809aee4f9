/*
 * Forwards values from other ObservableData into callbacks, and subscribes to those sources only
 * while it has observers of its own. The sources sit in a map with their callbacks. onActive
 * observes them all and onInactive removes them all, while addSource and removeSource adjust one
 * source at a time.
 */
package com.dalronor.observable

/**
 * Follows the added sources while it is itself observed, and hands each of their values to the
 * callback given with the source.
 */
open class MediatorObservableData<T> : MutableObservableData<T>() {

    private val sources = mutableMapOf<ObservableData<*>, (Any?) -> Unit>()

    @Suppress("UNCHECKED_CAST")
    fun <S> addSource(source: ObservableData<out S>, onChanged: (S?) -> Unit) {
        val observer = onChanged as (Any?) -> Unit
        synchronized(sources) {
            // Adding the same source a second time keeps its first callback.
            if (source in sources) return
            sources[source] = observer
        }
        // While inactive, the callback waits for onActive.
        if (hasObservers()) (source as ObservableData<Any?>).observe(observer)
    }

    @Suppress("UNCHECKED_CAST")
    fun <S> removeSource(source: ObservableData<out S>) {
        // An unknown source returns at once.
        val observer = synchronized(sources) { sources.remove(source) } ?: return
        (source as ObservableData<Any?>).removeObserver(observer)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActive() {
        // The list is copied under the lock and observed outside it, because observe may call back
        // at once into code that adds or removes sources.
        synchronized(sources) { sources.toList() }.forEach { (source, observer) ->
            (source as ObservableData<Any?>).observe(observer)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onInactive() {
        synchronized(sources) { sources.toList() }.forEach { (source, observer) ->
            (source as ObservableData<Any?>).removeObserver(observer)
        }
    }
}
