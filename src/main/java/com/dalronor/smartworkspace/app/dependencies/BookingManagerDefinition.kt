/*
 * Looks up the shared SmartSpacesSdk in the scope and returns its booking manager. Any definition
 * parameters are ignored.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BookingManagerDefinition : Function2<Scope, ParametersHolder, BookingManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): BookingManager =
        scope.get<SmartSpacesSdk>().bookingManager
}
