/*
 * Contract for a stream of access point lists built from Bluetooth scans.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import kotlinx.coroutines.flow.Flow
import kotlin.time.Duration

interface GetAllAccessPointsUseCase {
    /**
     * Defaults to the scan repository's period; with null, GetAllAccessPointsUseCaseImpl skips
     * sampling and passes every scan through.
     */
    fun execute(samplePeriod: Duration? = BleScanRepository.DEFAULT_SAMPLE_PERIOD): Flow<List<AccessPoint>>
}
