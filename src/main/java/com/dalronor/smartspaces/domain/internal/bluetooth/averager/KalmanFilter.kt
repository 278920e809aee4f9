/*
 * Smooths a stream of single numbers with a one-dimensional Kalman filter. The first reading sets
 * the estimate and covariance. Each later reading is blended with the prediction made from the
 * stored estimate, and the result is saved for the next call.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth.averager

class KalmanFilter(
    private val r: Float,
    private val q: Float,
    private val stateVector: Float = 1f,
    private val motionVector: Float = 0f,
    private val measurementVector: Float = 1f
) {
    private var x: Float? = null
    private var cov: Float = 0f

    private fun predict(x: Float, u: Float) = stateVector * x + motionVector * u
    private fun uncertainty() = stateVector.square() * cov + r

    fun filter(signal: Float, u: Float = 0f): Float {
        val x = this.x
        return if (x == null) {
            cov = (1 / measurementVector).square() * q
            1 / measurementVector * signal
        } else {
            val predict = predict(x, u)
            val uncertainty = uncertainty()
            // For example, with r=0.5 and q=100, the first reading -60 leaves cov=100. A reading
            // of -70 then gives uncertainty 100.5, k≈0.50 and a result of about -65.0.
            val k = uncertainty * measurementVector * (1 / (measurementVector.square() * uncertainty + q))
            cov = uncertainty - k * measurementVector * uncertainty
            predict + k * (signal - measurementVector * predict)
        }.also {
            this.x = it
        }
    }

    private fun Float.square() = this * this
}
