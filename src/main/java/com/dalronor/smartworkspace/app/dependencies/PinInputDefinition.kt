/*
 * Constructs PinInput from four scope lookups: the keyguard manager, a ContentResolver, the
 * BuildConfiguration and the PIN data source. Each is requested by type, so whichever bindings the
 * container holds for those types are used. The binding is a single, so these lookups run only on
 * first creation.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.KeyguardManager
import android.content.ContentResolver
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.activities.pin.AuthorizationPinDataSource
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PinInputDefinition : Function2<Scope, ParametersHolder, PinInput> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): PinInput {
        return PinInput(
            keyguardManager = scope.get<KeyguardManager>(),
            contentResolver = scope.get<ContentResolver>(),
            buildConfiguration = scope.get<BuildConfiguration>(),
            authorizationPinDataSource = scope.get<AuthorizationPinDataSource>()
        )
    }
}
