/*
 * Inline value class that keeps an encrypted string apart from plain strings.
 */
package com.dalronor.smartspaces.domain

@JvmInline
value class Encrypted(val value: String)
