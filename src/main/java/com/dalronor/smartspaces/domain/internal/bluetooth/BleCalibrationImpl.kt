package com.dalronor.smartspaces.domain.internal.bluetooth

import android.content.Context
import android.content.SharedPreferences

/**
 * The RSSI threshold at which a device counts as close, learnt from the openings and kept in the
 * app's preferences: calibrate moves it halfway to a measured RSSI, relax lowers it one step;
 * it never goes below minRssi.
 */
internal class BleCalibrationImpl(private val preferences: SharedPreferences) : BleCalibration {

    override val minRssi: Float = MIN_RSSI

    override var threshold: Float = preferences.getFloat(KEY_THRESHOLD, DEFAULT_THRESHOLD)
        private set

    override fun calibrate(value: Int) {
        store((threshold + value) / 2f)
    }

    override fun relax(): Float = store(threshold - RELAX_STEP)

    private fun store(value: Float): Float {
        threshold = value.coerceAtLeast(minRssi)
        preferences.edit().putFloat(KEY_THRESHOLD, threshold).apply()
        return threshold
    }

    companion object {
        private const val PREFERENCES_NAME = "sw-ble-calibration"
        private const val KEY_THRESHOLD = "threshold"
        private const val DEFAULT_THRESHOLD = -60f
        private const val MIN_RSSI = -90f
        private const val RELAX_STEP = 1f

        fun build(context: Context): BleCalibration =
            BleCalibrationImpl(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))
    }
}
