package com.dalronor.libs.time

import android.os.SystemClock

/**
 * The device clocks: wall-clock time and the monotonic time since boot, both in milliseconds.
 */
object AndroidTimeProvider : Time.TimeProvider {
    override val clockTime: Long
        get() = System.currentTimeMillis()
    override val elapsedTime: Long
        get() = SystemClock.elapsedRealtime()
}
