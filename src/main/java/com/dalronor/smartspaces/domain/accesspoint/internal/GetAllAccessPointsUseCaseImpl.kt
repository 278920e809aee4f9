package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.sample
import timber.log.Timber
import kotlin.time.Duration

/***
 * Loads the access points once through [AccessPointRepository.getAccessPoints] and combines them with the
 * scan results of [bleScanRepository], sampled by [samplePeriod] if one is given.
 *
 * Every [OpeningProvider] then gets the access points of its kind together with the scans and returns
 * the updated nearby access points.
 */
internal class GetAllAccessPointsUseCaseImpl(
    private val accessPointRepository: AccessPointRepository,
    private val bleScanRepository: BleScanRepository,
    private val openingProviders: List<@JvmSuppressWildcards OpeningProvider<BleScan, InternalAccessPoint.NearbyExploration>>,
    private val dispatcher: CoroutineDispatcher = Dispatchers.background
) : GetAllAccessPointsUseCase {
    /**
     * The repository is queried once per collection of the returned flow, not on every scan.
     */
    override fun execute(samplePeriod: Duration?): Flow<List<AccessPoint>> {
        // With a period, sample keeps only the latest scan per window, e.g. 1s gives at most one
        // list per second.
        return bleScanRepository.bleScans()
            .run { this.takeIf { samplePeriod != null }?. sample(samplePeriod!!.inWholeMilliseconds) ?: this }
            .combine(
                flow {
                    // combine waits for both sides, so nothing is emitted before the first BLE
                    // scan and this load finish.
                    emit(
                        when (val accessPointsResult = accessPointRepository.getAccessPoints()) {
                            is Result.Success -> accessPointsResult.data
                            is Result.Error -> {
                                // On error the flow goes on with no access points instead of
                                // failing; scans still produce lists.
                                Timber.e(accessPointsResult.throwable)
                                emptyList()
                            }
                        }
                    )
                }.map {
                    /***
                     * After learning which access point types we have to put them into different categories
                     * so we can pass it to the corresponding openingProvider. We do that by returning a Map,
                     * which maps the key with a list of access points
                     */
                    it
                        .filter { it.nearbyExplorationMap.isNotEmpty() }
                        .groupBy { accessPoint -> accessPoint.nearbyExplorationMap.keys.first() }
                }
            ) { bleScans, accessPoints ->
                return@combine buildList {
                    // An access point with several exploration keys is grouped only under its
                    // first key; empty maps are dropped. Provider order sets result order, and
                    // distinctUntilChanged drops equal lists.
                    openingProviders.forEach {
                        addAll(
                            it.getAndUpdateNearbyAccessPoints(accessPoints, bleScans)
                        )
                    }
                }
            }
            .distinctUntilChanged()
            .flowOn(dispatcher)
    }
}
