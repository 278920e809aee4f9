package com.dalronor.smartspaces.sdk.internal.ble.gatt

/** How a GATT exchange with a gateway ended: its answer, or the step that failed. */
sealed class GattResult {
    data class Success(val response: String) : GattResult()

    data class Failure(val errorCode: Int, val message: String) : GattResult()

    companion object {
        const val ERROR_CONNECT = 1
        const val ERROR_DISCOVER = 2
        const val ERROR_NO_SERVICE = 3
        const val ERROR_REGISTER = 4
        const val ERROR_WRITE = 5
        const val ERROR_NOTIFY = 6
        const val ERROR_OTHER = 7
    }
}
