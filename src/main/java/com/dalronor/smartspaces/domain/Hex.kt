/*
 * Inline value class that keeps a hex string apart from plain strings.
 */
package com.dalronor.smartspaces.domain

@JvmInline
value class Hex(val value: String)
