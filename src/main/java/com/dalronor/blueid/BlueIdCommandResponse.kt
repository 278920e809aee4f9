/*
 * Turns the outcome of running a command through the solmedex SDK into one closed result type:
 * success with a low-battery flag, or an error. The companion has one from overload for response
 * codes and one for thrown exceptions.
 */
package com.dalronor.blueid

import net.solmedex.sdk.api.CommandExecutionResponse
import net.solmedex.sdk.api.exceptions.AuthorizationException
import net.solmedex.sdk.api.response.AuthorizationStatus

sealed class BlueIdCommandResponse {
    /**
     * lowBattery is true only for code 0x80, where the command still ran.
     */
    data class Success(val lowBattery: Boolean) : BlueIdCommandResponse()

    sealed class Error : BlueIdCommandResponse() {
        /**
         * Produced only by from(Exception), for tickets not yet valid or no longer valid.
         */
        object NeedsTimeSync : Error()
        data class NoAccessToSecureObjectId(val secureObjectId: String) : Error()
        data class General(val throwable: Throwable) : Error() {
            /**
             * Lets callers that have only a message build this error by wrapping it in a
             * Throwable.
             */
            constructor(message: String) : this(Throwable(message))
        }
    }

    companion object Internal {
        /**
         * Codes 0 and 0x80 succeed, 0x31 to 0x34 and 100 give described errors, and any other code
         * gives an error naming it. For example, 0x80 yields Success(true).
         */
        fun from(commandExecutionResponse: CommandExecutionResponse): BlueIdCommandResponse =
            when (commandExecutionResponse.responseCode) {
                0 -> Success(false)
                0x80 -> Success(true) // Battery low event, got executed
                0x31 -> Error.General(Exception("The secured object received an invalid parameter"))
                0x32 -> Error.General(Exception("The secured object received an unknown command"))
                0x33 -> Error.General(Exception("The secured object expected a parameter for the used command"))
                0x34 -> Error.General(Exception("Error during execution of the procedure associated to command"))
                100 -> Error.General(Exception("Already executing another command, dismissing command request"))
                else -> Error.General(Exception("BlueId-Device responded with an unknown response code ${commandExecutionResponse.responseCode} when running command"))
            }

        // Ticket validity problems are reported as a need for a time sync, everything else as a general error
        fun from(exception: Exception): BlueIdCommandResponse =
            if (exception is AuthorizationException &&
                (exception.status == AuthorizationStatus.TICKET_NOT_VALID_YET || exception.status == AuthorizationStatus.TICKET_NOT_VALID_ANYMORE)) {
                Error.NeedsTimeSync
            } else {
                Error.General(exception)
            }
    }
}
