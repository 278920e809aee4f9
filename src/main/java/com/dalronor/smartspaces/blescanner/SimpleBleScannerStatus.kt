/*
 * Closed set of scanner states, each a singleton: waiting, scanning or stopped.
 */
package com.dalronor.smartspaces.blescanner

sealed class SimpleBleScannerStatus {
    object Waiting : SimpleBleScannerStatus()
    object Scanning : SimpleBleScannerStatus()
    object Stopped : SimpleBleScannerStatus()
}
