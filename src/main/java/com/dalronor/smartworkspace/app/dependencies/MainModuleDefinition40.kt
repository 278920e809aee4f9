/*
 * Koin definition that builds a new WebViewViewModel on each invocation, with no dependencies; the
 * scope and parameters are ignored.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.screen.webview.WebViewViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainModuleDefinition40 : (Scope, ParametersHolder) -> WebViewViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): WebViewViewModel {
        return WebViewViewModel()
    }
}
