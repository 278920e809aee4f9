/*
 * Adds a collectable flow of scan results to the start and stop controls.
 */
package com.dalronor.smartspaces.blescanner

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import kotlinx.coroutines.flow.Flow

interface SimpleBleScanner : BleScannerController {
    fun scanResults(): Flow<BleScanResult>
}
