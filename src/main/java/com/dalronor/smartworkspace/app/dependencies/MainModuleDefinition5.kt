/*
 * Koin definition that supplies WorkManager through WorkManager.getInstance, using the Context
 * resolved from the scope, so a Context must be registered.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import androidx.work.WorkManager

internal object MainModuleDefinition5 : (Scope, ParametersHolder) -> WorkManager {

    override fun invoke(scope: Scope, params: ParametersHolder): WorkManager {
        return WorkManager.getInstance(scope.get<Context>())
    }
}
