/*
 * Measures time passed since a start reading from Time's elapsed clock.
 */
package com.dalronor.libs.time

class ElapsedTime(private val startTime: Long) {

    private val _laps = mutableMapOf<String, Long>()

    fun elapsed() = Time.elapsedTime - startTime
}
