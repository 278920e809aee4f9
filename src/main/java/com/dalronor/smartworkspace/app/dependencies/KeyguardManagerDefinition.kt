/*
 * Exposes the system KeyguardManager by asking the Application resolved from the scope for the
 * keyguard service; the cast fails if that lookup returns null.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object KeyguardManagerDefinition : Function2<Scope, ParametersHolder, KeyguardManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): KeyguardManager =
        scope.get<Application>().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
}
