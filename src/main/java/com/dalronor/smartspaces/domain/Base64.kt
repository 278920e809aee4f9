/*
 * Wraps a Base64 string and decodes it to bytes using Android's DEFAULT flags.
 */
package com.dalronor.smartspaces.domain

@Suppress("EXPERIMENTAL_API_USAGE")
@JvmInline
value class Base64(val value: String) {
    fun decode(): ByteArray = android.util.Base64.decode(value.toByteArray(), android.util.Base64.DEFAULT)
}
