@file:JvmName("TransportKt")

package com.dalronor.smartspaces.backend.transport

import org.threeten.bp.Instant
import org.threeten.bp.format.DateTimeFormatter

/**
 * Output is UTC with a trailing Z and a fraction only when non-zero, e.g. 1500L gives
 * 1970-01-01T00:00:01.500Z.
 */
fun Long.toIso8601(): String =
    DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(this))

// Accepts either epoch seconds as a number or an ISO-8601 timestamp; returns epoch millis
fun String.fromIso8601(): Long =
    this.toLongOrNull()?.let { it * 1000L } ?: Instant.from(Transport.ISO8691_FORMATTER
        .parse(this)).toEpochMilli()
