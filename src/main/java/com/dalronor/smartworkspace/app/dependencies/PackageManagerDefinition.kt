/*
 * Returns the Application's PackageManager. It reads only the Application from the scope and
 * ignores parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.content.pm.PackageManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PackageManagerDefinition : Function2<Scope, ParametersHolder, PackageManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): PackageManager =
        scope.get<Application>().packageManager
}
