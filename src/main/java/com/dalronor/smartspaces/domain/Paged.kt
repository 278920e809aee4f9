/*
 * Holds one page of items; the next key is exposed only while hasNextPage is true.
 */
package com.dalronor.smartspaces.domain

data class Paged<T>(val items: List<T>, private val hasNextPage: Boolean, private val nextPageKey: String?) {
    fun nextPageKey(): String? = if (hasNextPage) nextPageKey else null
}
