/*
 * Wraps a value that can be taken only once: the first getOrNull or consume gets it, and later
 * calls get null.
 */
package com.dalronor.util

class Event<T>(private val data: T) {

    private var consumed = false

    fun consume(block: (data: T) -> Unit) {
        getOrNull()?.let {
            block(it)
        }
    }

    fun getOrNull(): T? = synchronized(this) {
        if (consumed) {
            null
        } else {
            consumed = true
            data
        }
    }
}
