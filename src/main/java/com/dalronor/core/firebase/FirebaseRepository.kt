/*
 * Abstraction over Firebase messaging for deleting and fetching the device push token.
 */
package com.dalronor.core.firebase

import com.dalronor.response.Result

interface FirebaseRepository {
    suspend fun deleteToken(): Result<Unit>
    suspend fun getDeviceToken(): Result<String>
}
