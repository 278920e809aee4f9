/*
 * Wraps a parsed ThreeTen Instant together with the text it came from; instances can only be
 * created through of, which yields null for unparsable input.
 */
package com.dalronor.smartspaces.domain.time

import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.Instant

class SInstant private constructor(private val instant: Instant, private val iso8601: String) {

    /**
     * Computed on first access and cached afterwards.
     */
    val millis: Long by lazy { instant.toEpochMilli() }

    companion object {
        private val parser = DateTimeFormatter.ISO_INSTANT

        fun of(value: String): SInstant? {
            return try {
                val instant = Instant.parse(value)
                SInstant(instant, value)
            } catch (e: Exception) {
                null
            }
        }
    }
}
