/*
 * Koin definition binding MessagePresenter to ToastMessagePresenter, so consumers depend only on
 * the interface; each invocation constructs a fresh presenter without scope lookups.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.message.MessagePresenter
import com.dalronor.core.message.ToastMessagePresenter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainModuleDefinition44 : (Scope, ParametersHolder) -> MessagePresenter {

    override fun invoke(scope: Scope, params: ParametersHolder): MessagePresenter {
        return ToastMessagePresenter()
    }
}
