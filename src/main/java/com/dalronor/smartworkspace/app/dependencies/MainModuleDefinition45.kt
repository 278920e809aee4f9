/*
 * Koin definition building a PermissionHelper around an Activity that the caller passes in,
 * instead of one looked up in the scope.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Activity
import com.dalronor.core.permission.PermissionHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainModuleDefinition45 : (Scope, ParametersHolder) -> PermissionHelper {

    override fun invoke(scope: Scope, params: ParametersHolder): PermissionHelper {
        // The first parameter must be an Activity, supplied when the helper is requested.
        val activity = params.component1<Activity>()
        return PermissionHelper(activity)
    }
}
