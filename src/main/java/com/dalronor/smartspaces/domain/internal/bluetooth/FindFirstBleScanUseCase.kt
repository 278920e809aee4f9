package com.dalronor.smartspaces.domain.internal.bluetooth

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull

interface FindFirstBleScanUseCase {
    /**
     * Suspends until an emission holds a matching scan; of its matches, the strongest (signal average).
     */
    suspend fun execute(predicate: (BleScan) -> Boolean): BleScan
}

internal class FindFirstBleScanUseCaseImpl(private val bleScanRepository: BleScanRepository) : FindFirstBleScanUseCase {
    override suspend fun execute(predicate: (BleScan) -> Boolean): BleScan =
        bleScanRepository.bleScans().mapNotNull { scans -> scans.filter(predicate).maxByOrNull { it.signalAverage } }.first()
}
