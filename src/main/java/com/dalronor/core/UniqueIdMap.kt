/*
 * Hands each new string key the next id from 1 upward and returns that same id on repeated
 * lookups.
 */
package com.dalronor.core

import java.util.concurrent.atomic.AtomicLong

class UniqueIdMap {

    private val map = mutableMapOf<String, Long>()
    private val counter = AtomicLong()

    fun get(key: String): Long {
        return map[key] ?: run {
            counter.addAndGet(1).also { map[key] = it }
        }
    }
}
