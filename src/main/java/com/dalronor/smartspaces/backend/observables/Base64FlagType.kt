/*
 * Wraps an Int flag in its own type, usually unboxed at runtime.
 */
package com.dalronor.smartspaces.backend.observables

@JvmInline
internal value class Base64FlagType(val flag: Int)
