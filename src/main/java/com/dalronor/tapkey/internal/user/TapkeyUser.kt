package com.dalronor.tapkey.internal.user

/**
 * Wraps the user id so it is typed apart from plain strings; the id stays private.
 */
@JvmInline
internal value class TapkeyUser(private val id: String)
