/*
 * Opens a found unit and reports the outcome. open dispatches on the hardware type. The gateway
 * path gets the user's device id and asks the backend for a signed message under a random request
 * id. It sends that message to the device over GATT and reports the device's answer back to the
 * backend. The lock path goes through OpenBlueIdUseCase, whose callback posts the battery status.
 * Either way open then posts statistics marked "opened" or "failed" with the elapsed time and
 * returns the result unchanged.
 */
package com.dalronor.smartspaces.sdk.internal.unit.opener

import android.content.res.Resources
import com.dalronor.observable.Cancellation
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.model.BlueIdDeviceDetails
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.time.DateTimeConverter
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.smartspaces.sdk.R
import com.dalronor.smartspaces.sdk.internal.ble.gatt.GattCallback
import com.dalronor.smartspaces.sdk.internal.ble.gatt.GattManager
import com.dalronor.smartspaces.sdk.internal.ble.gatt.GattResult
import com.dalronor.smartspaces.sdk.internal.ble.gatt.RetrySettings
import com.dalronor.smartspaces.sdk.internal.ble.gatt.TimeoutSettings
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID

/**
 * Opens a unit whose advertisement was found: a gateway over GATT with the backend's signed
 * message (its answer goes back to the backend), a lock through the lock SDK. Each opening posts
 * its statistics.
 */
internal class OpenerFactory(
    private val backendInterface: BackendInterface,
    private val cancellation: Cancellation,
    private val gattManager: GattManager,
    private val resources: Resources,
    private val openBlueIdUseCase: OpenBlueIdUseCase,
    private val getUserDeviceIdUseCase: GetUserDeviceIdUseCase,
) {
    suspend fun open(unit: IotUnit, scan: BleScan, statistics: Statistics, started: Long): Result<Unit> {
        // The when is exhaustive over HardwareType, so a new hardware kind needs a branch here.
        val result = when (unit.hardwareType) {
            IotUnit.HardwareType.SB_GATEWAY -> openGateway(unit, scan)
            IotUnit.HardwareType.BLUE_ID -> openBlueIdUseCase.execute(unit.connectableId) { _, batteryStatus ->
                backendInterface.postBlueIdDeviceDetails(BlueIdDeviceDetails(unit.actuatorId, batteryStatus.toString()))
            }
        }
        val now = System.currentTimeMillis()
        // Posted for failures too. durationMillis counts from the opening's start, search
        // included: started at 1000 and now at 4500 gives 3500.
        backendInterface.postStatistics(
            statistics.copy(event = if (result is Result.Success) "opened" else "failed", durationMillis = now - started),
            DateTimeConverter.toIso8601(now)
        )
        return result
    }

    private suspend fun openGateway(unit: IotUnit, scan: BleScan): Result<Unit> {
        // A failed device-id lookup returns its error unchanged, which open posts as "failed".
        val userDeviceId = when (val id = getUserDeviceIdUseCase.execute()) {
            is Result.Success -> id.data
            is Result.Error -> return id
        }
        // The same id goes into the message, the status update and, when the request has no id,
        // the update's fallback id.
        val requestId = UUID.randomUUID().toString()
        val (message, request) = backendInterface.generateOpenDalronorGatewayMessage(
            unit.unitId, unit.connectableId, unit.actuatorId, ACTION_OPEN, requestId, listOf(CHANNEL_BLE), userDeviceId
        )
        // Waits for the first status that is not executing, whatever the outcome, and keeps that
        // response for its id.
        val failed = request.asFlow(cancellation).first { it.status != Response.Status.EXECUTING }
        // Only FAIL stops here; any other finished status goes on to the message.
        if (failed.status == Response.Status.FAIL) return Result.Error(error(R.string.GATEWAY_BLE_ERROR_SERVER_RESPONDED_WITH_ERROR, failed.exception))
        // The first message value is taken as the signed message, and none within 10 s gives the
        // no-actuator error.
        val signed = withTimeoutOrNull(MESSAGE_TIMEOUT_MILLIS) { message.asFlow(cancellation).first() }
            ?: return Result.Error(error(R.string.GATEWAY_BLE_ERROR_NO_ACTUATOR_FROM_SERVER, null))

        // Bridges the GATT callback to this coroutine. A second complete has no effect, so only
        // the first result counts.
        val done = CompletableDeferred<GattResult>()
        gattManager.open(scan.currentScanResult.device, object : GattCallback {
            override val message: String get() = signed
            override fun onResult(result: GattResult) {
                done.complete(result)
            }
        }, RetrySettings.DEFAULT, TimeoutSettings.DEFAULT)
        // await has no timeout of its own and resumes when onResult is called or when this
        // coroutine is cancelled.
        return when (val result = done.await()) {
            is GattResult.Success -> {
                val answer = result.response
                // The code is the part before the first colon: "ERROR:JSON" gives "ERROR", while
                // "OK" stays "OK".
                backendInterface.updateGatewayOpenStatus(
                    if (answer.startsWith(ANSWER_OK)) "success" else "failure", unit.unitId, unit.connectableId, requestId,
                    answer.substringBefore(':'), unit.actuatorId, failed.data?.id ?: requestId, answer
                )
                // Any answer not starting with "OK" is an error, mapped by gatewayError.
                if (answer.startsWith(ANSWER_OK)) Result.Success(Unit) else Result.Error(error(gatewayError(answer), null))
            }
            is GattResult.Failure -> Result.Error(error(R.string.GATEWAY_BLE_ERROR_OTHER, Exception(result.message)))
        }
    }

    /** The gateway answers "OK" or "ERROR:<code>". */
    private fun gatewayError(answer: String): Int = when (answer.substringAfter(':', "")) {
        "INVALID_REQUEST" -> R.string.GATEWAY_BLE_ERROR_INVALID_ACTUATOR_ACTING_REQUEST
        "INVALID_FORMAT" -> R.string.GATEWAY_BLE_ERROR_INVALID_ACTUATOR_ACTING_REQUEST_FORMAT
        "INVALID_CHECKSUM" -> R.string.GATEWAY_BLE_ERROR_INVALID_CHECKSUM
        "INVALID_SERVER_RESPONSE" -> R.string.GATEWAY_BLE_ERROR_INVALID_SERVER_RESPONSE
        "JSON" -> R.string.GATEWAY_BLE_ERROR_JSON
        "NO_ACTUATOR" -> R.string.GATEWAY_BLE_ERROR_NO_ACTUATOR_BY_THAT_INDEX_LOCALLY_FOUND
        "" -> R.string.UNKNOWN_ERROR
        else -> R.string.GATEWAY_BLE_ERROR_OTHER
    }

    /**
     * The message is the localized string, and the cause may be null.
     */
    private fun error(stringRes: Int, cause: Throwable?) = Exception(resources.getString(stringRes), cause)

    private companion object {
        const val ACTION_OPEN = "open"
        const val CHANNEL_BLE = "ble"
        const val ANSWER_OK = "OK"
        const val MESSAGE_TIMEOUT_MILLIS = 10_000L
    }
}
