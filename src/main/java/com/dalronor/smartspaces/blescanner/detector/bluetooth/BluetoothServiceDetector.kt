package com.dalronor.smartspaces.blescanner.detector.bluetooth

import com.dalronor.smartspaces.blescanner.detector.Detector

/**
 * Whether Bluetooth is on.
 */
interface BluetoothServiceDetector : Detector<Boolean>
