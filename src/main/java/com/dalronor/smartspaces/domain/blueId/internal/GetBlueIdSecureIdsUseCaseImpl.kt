/*
 * Polls the BlueID SDK every 10 seconds for its secure object IDs and shares them as one hot flow.
 * A pass emits only if the SDK is initialized, and then it synchronizes when the last sync is over
 * 30 seconds old.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import org.threeten.bp.Instant
import timber.log.Timber
import kotlinx.coroutines.isActive
import kotlin.time.Duration.Companion.seconds
import kotlin.coroutines.coroutineContext

internal class GetBlueIdSecureIdsUseCaseImpl(
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
    coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.background),
) : GetBlueIdSecureIdsUseCase {

    /**
     * distinctUntilChanged drops repeated sets. With WhileSubscribed defaults the loop stops once
     * the last subscriber leaves and restarts for the next one, while replay = 1 hands the latest
     * set to each new subscriber.
     */
    override val secureObjectIdsFlow: Flow<Set<String>> =
        flow {
            do {
                // Checks cancellation before touching the SDK, so a stopped collection starts no
                // further pass.
                if (!coroutineContext.isActive) break

                if (!blueIDSdkDataSource.isInitialized()) {
                    Timber.e("BlueId Sdk not initialized")
                } else {
                    // A failed lookup becomes an empty set, so collectors see an empty set rather
                    // than no emission.
                    val secureObjectIds = blueIDSdkDataSource.getSecureObjectIds().dataOrNull.orEmpty()
                    Timber.d("secureObjectIds = $secureObjectIds")
                    emit(secureObjectIds)
                    syncBlueIdSdkIfRequired(blueIDSdkDataSource.lastSynchronizationDate())
                }

                delay(REFRESH_SECURE_OBJECT_IDS_INTERVAL)
            } while (coroutineContext.isActive)
        }
        .distinctUntilChanged()
        .shareIn(
            scope = coroutineScope,
            started = SharingStarted.WhileSubscribed(),
            replay = 1,
        )

    // Synchronizes the SDK when the last synchronization is older than 30 seconds.
    private suspend fun syncBlueIdSdkIfRequired(lastSync: Instant) {
        // Example: if now is t=100s, a last sync at t=60s is before t=70s and triggers a sync, but
        // one at t=75s does not.
        if (lastSync < Instant.now().minusSeconds(30L)) {
            Timber.d("synchronize")
            blueIDSdkDataSource.synchronize()
        }
    }

    private companion object {

        private val REFRESH_SECURE_OBJECT_IDS_INTERVAL = 10.seconds
    }
}
