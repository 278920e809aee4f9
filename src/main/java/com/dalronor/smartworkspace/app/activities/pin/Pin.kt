/*
 * Type-safe wrapper for a PIN string; equality compares the wrapped string.
 */
package com.dalronor.smartworkspace.app.activities.pin

@JvmInline
value class Pin(val value: String)
