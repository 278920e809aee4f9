/*
 * Polls whether fine location is granted: each collector runs its own endless check loop, and
 * distinctUntilChanged lets only the first value and later changes through.
 */
package com.dalronor.smartspaces.blescanner.detector.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

/**
 * No broadcast tells of a granted permission, so it is checked every [CHECK_PERIOD_MILLIS] while
 * collected.
 */
class LocationPermissionDetectorImpl(private val context: Context) : LocationPermissionDetector {

    override fun state(): Flow<Boolean> = flow {
        while (true) {
            emit(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            // The loop stops only on cancellation, which this suspending delay responds to.
            delay(CHECK_PERIOD_MILLIS)
        }
    }.distinctUntilChanged()

    private companion object {
        const val CHECK_PERIOD_MILLIS = 1_000L
    }
}
