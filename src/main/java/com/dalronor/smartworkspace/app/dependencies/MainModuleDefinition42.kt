/*
 * Koin definition for the paging configuration: pages of 100 items with placeholders off, so lists
 * hold only loaded items rather than null slots.
 */
package com.dalronor.smartworkspace.app.dependencies

import androidx.paging.PagedList
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainModuleDefinition42 : (Scope, ParametersHolder) -> PagedList.Config {

    override fun invoke(scope: Scope, params: ParametersHolder): PagedList.Config {
        return PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(100)
            .build()
    }
}
