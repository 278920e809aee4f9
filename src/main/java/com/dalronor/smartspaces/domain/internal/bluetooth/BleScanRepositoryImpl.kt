package com.dalronor.smartspaces.domain.internal.bluetooth

import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class BleScanRepositoryImpl(
    bleScannerDataSource: BleScannerDataSource,
    private val bleScanParser: BleScanParser
) : BleScanRepository {

    private val scanResults = bleScannerDataSource.scanResults()
    /**
     * Shared by every collector of bleScanFlow; each device's entry is overwritten by its latest
     * scan and never removed.
     */
    private val bleScanMap = HashMap<String, BleScan>()

    /**
     * Maps every [BleScanResult] to a list of [BleScan]:
     *  - on error an empty list is emitted
     *  - on success [bleScanParser] produces the scans, which are remembered by device address
     */
    private val bleScanFlow = flow {
        scanResults.collect { bleScanResult ->
            val bleScans = if (bleScanResult is BleScanResult.Success) {
                // The parser reads the map before this update, so it sees each device's previous
                // scan.
                bleScanParser.toBleScans(bleScanResult, bleScanMap).also { bleScans ->
                    bleScans.forEach { bleScan ->
                        bleScanMap[bleScan.currentScanResult.device.address] = bleScan
                    }
                }
            } else {
                emptyList()
            }
            emit(bleScans)
        }
    }.flowOn(with(BackgroundDispatcher) { Dispatchers.background })

    override fun bleScans(): Flow<List<BleScan>> = bleScanFlow
}
