package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.screen.webview.WebViewViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds a fresh WebViewViewModel per call; it needs no scope dependencies or parameters.
 */
internal object MainModuleDefinition40 : (Scope, DefinitionParameters) -> WebViewViewModel {

    override fun invoke(scope: Scope, params: DefinitionParameters): WebViewViewModel {
        return WebViewViewModel()
    }
}
