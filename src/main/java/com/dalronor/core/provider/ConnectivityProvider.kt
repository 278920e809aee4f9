/*
 * Abstracts a yes-or-no check for an available network connection.
 */
package com.dalronor.core.provider

interface ConnectivityProvider {

    fun isNetworkAvailable(): Boolean
}
