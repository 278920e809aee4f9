/*
 * Creates the LoginTracker from the shared SDK, the process-wide lifecycle owner and the
 * SharedPreferenceProvider. As a single, it captures these once on first get and keeps them for
 * the container's life, so later SDK lookups do not reach it.
 */
package com.dalronor.smartworkspace.app.dependencies

import androidx.lifecycle.ProcessLifecycleOwner
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartworkspace.app.utils.LoginTracker
import com.dalronor.util.provider.SharedPreferenceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LoginTrackerDefinition : Function2<Scope, ParametersHolder, LoginTracker> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): LoginTracker =
        LoginTracker(
            smartSpacesSdk = scope.get<SmartSpacesSdk>(),
            lifecycleOwner = ProcessLifecycleOwner.get(),
            sharedPreferenceProvider = scope.get<SharedPreferenceProvider>()
        )
}
