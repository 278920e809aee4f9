/*
 * Converts values between a min-max range and a 0–100 percentage, clamping both ways. For
 * Scale(10, 50), angle is 0.4 and constant is 10, so toPercent(30) gives 50. toScaled(50) gives
 * 30, with fractions truncated before clamping.
 */
package com.dalronor.core

data class Scale(val minValue: Float, val maxValue: Float) {

    private val angle = (maxValue - minValue) / 100f
    private val constant = maxValue - (angle * 100)

    fun toPercent(scaled: Float): Int = ((scaled - constant) / angle)
        .coerceAtMost(100f)
        .coerceAtLeast(0f)
        .toInt()

    fun toScaled(percent: Int): Float = ((angle * percent + constant).toInt())
        .toFloat()
        .coerceAtMost(maxValue)
        .coerceAtLeast(minValue)

    companion object {
        private val default = Scale(0f, 100f)
    }
}
