/*
 * Detector fixed to emit BleServicesStatus values, adding no members of its own.
 */
package com.dalronor.smartspaces.blescanner.detector

import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus

interface ServicesDetector : Detector<BleServicesStatus>
