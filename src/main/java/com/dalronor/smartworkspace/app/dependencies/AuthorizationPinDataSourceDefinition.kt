/*
 * Creates an AuthorizationPinDataSourceImpl on top of the SharedPreferenceProvider found in the
 * Koin scope. Definition parameters are ignored, so every call produces an equal, freshly built
 * data source.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.activities.pin.AuthorizationPinDataSource
import com.dalronor.smartworkspace.app.activities.pin.AuthorizationPinDataSourceImpl
import com.dalronor.util.provider.SharedPreferenceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AuthorizationPinDataSourceDefinition : Function2<Scope, ParametersHolder, AuthorizationPinDataSource> {

    /**
     * Declared as the interface type, so callers depend only on AuthorizationPinDataSource.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AuthorizationPinDataSource =
        AuthorizationPinDataSourceImpl(
            sharedPreferenceProvider = scope.get<SharedPreferenceProvider>()
        )
}
