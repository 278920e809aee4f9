package com.dalronor.core

/**
 * The start of each occurrence of [search], ignoring case, e.g. "Door door".indicesOf("door") is
 * [0, 5]; none for an empty search.
 */
fun String.indicesOf(search: String): List<Int> {
    if (search.isEmpty()) return emptyList()
    return generateSequence(indexOf(search, ignoreCase = true)) { previous ->
        indexOf(search, previous + 1, ignoreCase = true)
    }.takeWhile { it >= 0 }.toList()
}
