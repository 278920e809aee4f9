/*
 * Reports whether location is on as a cold callback flow: each collector registers its own
 * receiver for provider changes, gets the current state at once and a new one on each broadcast,
 * and unregisters when collection ends. distinctUntilChanged drops repeats, since a broadcast can
 * come without the on/off state changing.
 */
package com.dalronor.smartspaces.blescanner.detector.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.dalronor.util.provider.BuildVersionProvider
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The location service's state now, then again on each providers-changed broadcast.
 */
class LocationServiceDetectorImpl(
    private val context: Context,
    private val buildVersionProvider: BuildVersionProvider
) : LocationServiceDetector {

    override fun state(): Flow<Boolean> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                trySend(isLocationOn())
            }
        }
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Sent after registering, so a change between this check and the registration still
        // arrives as a broadcast.
        trySend(isLocationOn())
        awaitClose { context.unregisterReceiver(receiver) }
    }.distinctUntilChanged()

    private fun isLocationOn(): Boolean {
        val locationManager = context.getSystemService(LocationManager::class.java) ?: return false
        // From Android P there is one overall switch; before it, location counts as on when the
        // GPS or network provider is enabled.
        return if (buildVersionProvider.supportsSdkVersion(Build.VERSION_CODES.P)) {
            locationManager.isLocationEnabled
        } else {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }
}
