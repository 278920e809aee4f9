/*
 * Reads clock time and elapsed time through one private TimeProvider, AndroidTimeProvider by
 * default, and elapsed() captures the current elapsed reading as an ElapsedTime start point.
 */
package com.dalronor.libs.time

object Time {

    private var provider: TimeProvider =
        AndroidTimeProvider

    fun elapsed() = ElapsedTime(elapsedTime)

    val elapsedTime
        get() = provider.elapsedTime
    val epochTime
        get() = provider.clockTime

    @Suppress("MemberVisibilityCanPrivate")
    interface TimeProvider {

        val clockTime: Long
        val elapsedTime: Long
    }
}
