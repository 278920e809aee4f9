/*
 * Wraps a BlueId SDK wrapper behind the BlueIDSdkDataSource interface, moving most calls onto the
 * background dispatcher and converting SDK types into domain ones, such as Date to Instant and
 * secured objects to a set of ids. A successful initialize also schedules periodic synchronisation
 * through WorkManager. Door opening is handed to BlueIdOpening, whose status flow this class both
 * exposes and checks, so an open request made while that status is Busy fails at once.
 */
package com.dalronor.blueid

import android.content.Context
import androidx.work.WorkManager
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBatteryStatus
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdStatus
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import com.dalronor.util.worker.enqueueUniquePeriodicWork
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import net.solmedex.sdk.api.SecuredObject
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Instant
import timber.log.Timber

class BlueIdSdkDataSourceImpl(
    private val blueIdSDKWrapper: BlueIdSDKWrapper,
    private val blueIdOpening: BlueIdOpening,
    private val context: Context
) : BlueIDSdkDataSource {

    override suspend fun initialize(apiKey: String, trustCenterHostName: String): Result<String> = withContext(Dispatchers.background) {
        Timber.d("initialize, trustCenterHostName: $trustCenterHostName")
        // The wrapper's result is returned unchanged; the periodic worker is enqueued only on
        // Success, so a failed initialize schedules nothing.
        return@withContext blueIdSDKWrapper.initialize(apiKey, trustCenterHostName).also {
            // once set up, the SDK is synchronised periodically (KEEP: a schedule already there stays)
            if (it is Result.Success) {
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(SyncBlueIdWorker.periodicWorkParameter)
            }
        }
    }

    /**
     * Unlike most methods here, this runs on the caller's context with no dispatcher switch, as
     * deviceId does.
     */
    override suspend fun isInitialized(): Boolean =
        blueIdSDKWrapper.isInitialized()

    override suspend fun destroy() = withContext(Dispatchers.background) {
        blueIdSDKWrapper.destroy()
    }

    override suspend fun synchronize(): Result<Unit> = withContext(Dispatchers.background) {
        return@withContext blueIdSDKWrapper.synchronize()
    }

    /**
     * With no recorded synchronization this returns Instant.MIN instead of null, which sorts
     * before any real date.
     */
    override fun lastSynchronizationDate(): Instant = blueIdSDKWrapper
        .lastSynchronizationDate()
        ?.let { date: Date -> DateTimeUtils.toInstant(date) } ?: Instant.MIN

    /**
     * Only the ids are kept, and building a set collapses duplicates: two secured objects both
     * with id "A" yield {"A"}.
     */
    override suspend fun getSecureObjectIds(): Result<Set<String>> = withContext(Dispatchers.background) {
        return@withContext blueIdSDKWrapper.getSecureObjects()
            .mapData { secureObjects: List<SecuredObject> -> secureObjects.map { it.id }.toSet() }
    }

    override suspend fun deviceId(): Result<String> = blueIdSDKWrapper.deviceId()

    override suspend fun open(
        secureObjectId: String,
        enableTime: suspend () -> Result<Unit>,
        disableTime: suspend () -> Result<Unit>,
        onBlueIdDeviceDetails: (String, BlueIdBatteryStatus) -> Unit
    ): Result<Unit> = withContext(Dispatchers.background) {
        // The current status is read once; when it is Busy an Error is returned without calling
        // open, so neither enableTime nor disableTime is invoked.
        if (status().value is BlueIdStatus.Busy) {
            Result.Error("BlueId is busy")
        } else {
            blueIdOpening.open(secureObjectId, enableTime, disableTime, onBlueIdDeviceDetails)
        }
    }

    /**
     * The same flow that open checks for Busy.
     */
    override fun status(): StateFlow<BlueIdStatus> = blueIdOpening.status
}
