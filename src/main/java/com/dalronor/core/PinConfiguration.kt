/*
 * Maps a configuration string to one of three PIN modes and throws IllegalArgumentException for
 * any other string.
 */
package com.dalronor.core

sealed class PinConfiguration {
    object Always : PinConfiguration()
    object Unprotected : PinConfiguration()
    object Never : PinConfiguration()

    companion object {
        /**
         * "only_if_unprotected_device" maps to Unprotected, "always" to Always, and "never" to
         * Never.
         */
        fun from(string: String): PinConfiguration =
            when (string) {
                "only_if_unprotected_device" -> Unprotected
                "always" -> Always
                "never" -> Never
                else -> throw IllegalArgumentException("Unknown value: ($string) for PinConfiguration")
            }
    }
}
