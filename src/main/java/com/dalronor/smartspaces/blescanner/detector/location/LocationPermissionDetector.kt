package com.dalronor.smartspaces.blescanner.detector.location

import com.dalronor.smartspaces.blescanner.detector.Detector

/**
 * Whether the app may use the precise location, which Bluetooth LE scanning needs.
 */
interface LocationPermissionDetector : Detector<Boolean>
