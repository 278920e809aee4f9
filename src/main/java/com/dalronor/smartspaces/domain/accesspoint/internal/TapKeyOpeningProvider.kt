/*
 * Binds OpeningProvider to Tapkey, so only BleScan.Tapkey scans and access points with a Tapkey
 * exploration entry are handled.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan

abstract class TapKeyOpeningProvider : OpeningProvider<BleScan.Tapkey, InternalAccessPoint.NearbyExploration.Tapkey>() {

  override val bleScanClass = BleScan.Tapkey::class.java
  override val nearbyExplorationClass = InternalAccessPoint.NearbyExploration.Tapkey::class
}
