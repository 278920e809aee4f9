package com.dalronor.tapkey.internal.user

/**
 * Wraps the user id so it is typed apart from plain strings.
 */
@JvmInline
internal value class TapkeyUser(val id: String)
