/*
 * Answers the network check from the system connectivity service, which is looked up once at
 * construction.
 */
package com.dalronor.core.provider

import android.content.Context
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat

class ConnectivityProviderImpl(context: Context) : ConnectivityProvider {

    private val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)

    /**
     * Returns false when the service or the active network is null.
     */
    override fun isNetworkAvailable(): Boolean =
        connectivityManager?.activeNetworkInfo?.isConnected == true
}
