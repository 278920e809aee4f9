/*
 * Declares the SDK operations that BlueIdOpening uses: looking up a secured object by id,
 * synchronising, and executing a command on a channel. Command execution returns a
 * BlueIdCommandResponse rather than a Result.
 */
package com.dalronor.blueid

import com.dalronor.response.Result
import net.solmedex.sdk.api.Channel
import net.solmedex.sdk.api.Command
import net.solmedex.sdk.api.SecuredObject
import java.util.Date

interface BlueIdSDKWrapper {

    fun lastSynchronizationDate(): Date?
    suspend fun deviceId(): com.dalronor.response.Result<String>
    suspend fun initialize(apiKey: String, trustCenterHostName: String): Result<String>
    suspend fun isInitialized(): Boolean
    suspend fun synchronize(): Result<Unit>
    suspend fun destroy()
    suspend fun executeCommand(
        securedObject: SecuredObject,
        channel: Channel,
        command: Command
    ): BlueIdCommandResponse

    /**
     * BlueIdOpening treats a null result as having no access to that id.
     */
    suspend fun findSecureObject(secureObjectId: String): SecuredObject?
    suspend fun getSecureObjects(): Result<List<SecuredObject>>
}
