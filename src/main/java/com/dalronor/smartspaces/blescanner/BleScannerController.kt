/*
 * Declares the start and stop commands for a BLE scan; starting takes a configuration.
 */
package com.dalronor.smartspaces.blescanner

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration

interface BleScannerController {
    fun startScanning(bleScannerConfiguration: BleScannerConfiguration)
    fun stopScanning()
}
