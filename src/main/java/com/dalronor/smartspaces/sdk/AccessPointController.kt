/*
 * Declares the SDK contract for observing, opening and looking up access points, with each call
 * returning a Result.
 */
package com.dalronor.smartspaces.sdk

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import kotlinx.coroutines.flow.StateFlow

public interface AccessPointController {
    public val accessPoints: StateFlow<List<AccessPoint>>
    public suspend fun open(accessPoint: AccessPoint): Result<Unit>
    /**
     * The Result can succeed while still holding null.
     */
    public suspend fun getAccessPoint(id: String): Result<AccessPoint?>
}
