package com.dalronor.smartspaces.blescanner.detector.location

import com.dalronor.smartspaces.blescanner.detector.Detector

/**
 * Whether the location service is on.
 */
interface LocationServiceDetector : Detector<Boolean>
