/*
 * Suspending source of internal access points and their credentials, each returned inside a
 * Result.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.response.Result

interface AccessPointRepository {
    suspend fun getAccessPoints(): Result<List<InternalAccessPoint>>
    suspend fun getTapkeyCredentials(): Result<InternalAccessPoint.Credentials.Tapkey>
}
