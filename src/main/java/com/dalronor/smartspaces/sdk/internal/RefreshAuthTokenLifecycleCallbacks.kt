/*
 * Executes LogoutIfAuthTokenIsExpiredUseCase each time an activity starts, after the
 * ActivityLifecycleCallbacks default handling runs, so the token check repeats on every activity
 * start.
 */
package com.dalronor.smartspaces.sdk.internal

import android.app.Activity

import com.dalronor.smartspaces.domain.user.internal.LogoutIfAuthTokenIsExpiredUseCase

internal class RefreshAuthTokenLifecycleCallbacks(
    private val logoutIfAuthTokenIsExpiredUseCase: LogoutIfAuthTokenIsExpiredUseCase
) : ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        logoutIfAuthTokenIsExpiredUseCase.execute()
    }
}
