/*
 * Plays one vibration through the given Vibrator and does nothing on devices that lack one.
 */
package com.dalronor.doors

import android.os.Vibrator

class Feedback constructor(private val vibrator: Vibrator) {

    companion object

    private fun vibrate(times: LongArray) {
        if (vibrator.hasVibrator()) {
            // Repeat index -1 plays the pattern once.
            vibrator.vibrate(times, -1)
        }
    }

    fun vibrate(duration: Long) {
        // The pattern is a zero delay and then one pulse of the given length in milliseconds.
        vibrate(longArrayOf(0, duration))
    }
}
