/*
 * Converts between ISO-8601 instant strings and epoch milliseconds, returning null instead of
 * throwing when a string cannot be parsed.
 */
package com.dalronor.smartspaces.domain.time

import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.Instant
import org.threeten.bp.format.DateTimeParseException

object DateTimeConverter {
    private val parser = DateTimeFormatter.ISO_INSTANT

    /**
     * Only DateTimeParseException is caught, so malformed text such as "yesterday" yields null
     * rather than an exception.
     */
    fun toEpochMillis(iso8601: String): Long? {
        return try {
            Instant.parse(iso8601).toEpochMilli()
        } catch (e: DateTimeParseException) {
            null
        }
    }

    fun toIso8601(epochMillis: Long): String = parser.format(Instant.ofEpochMilli(epochMillis))
}
