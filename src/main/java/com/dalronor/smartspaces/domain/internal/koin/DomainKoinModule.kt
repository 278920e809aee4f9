package com.dalronor.smartspaces.domain.internal.koin

import ae.b

/**
 * Builds the Koin module that holds the domain definitions.
 */
object DomainKoinModule {

    /**
     * Each call builds a new module from the definitions for the given clientId.
     */
    fun module(clientId: String): ud.a_2 {
        return b(moduleDeclaration = moduleDefinition(clientId))
    }
}
