/*
 * Publishes as LiveData whether the GPS or network location provider is enabled. It reads
 * LocationManager at construction, on activation and on each provider-change broadcast. The
 * receiver is registered in onActive and unregistered in onInactive, so broadcasts are handled
 * only while observers are active.
 */
package com.dalronor.smartworkspace.app.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.LiveData

class LocationEnabledLiveData(
    private val context: Context,
    private val locationManager: LocationManager
) : LiveData<Boolean?>() {

    init {
        updateLocationState()
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateLocationState()
        }
    }

    private val isLocationOn: Boolean
        get() = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    private fun updateLocationState() {
        val locationEnabled = isLocationOn
        // Observers are notified only when the state flips. The value starts as null, so the first
        // read always sets it.
        if (locationEnabled != value) {
            value = locationEnabled
        }
    }

    override fun onActive() {
        super.onActive()

        updateLocationState()
        context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    override fun onInactive() {
        super.onInactive()
        context.unregisterReceiver(receiver)
    }
}
