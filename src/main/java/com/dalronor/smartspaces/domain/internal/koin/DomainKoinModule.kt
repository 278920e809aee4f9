package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.module.Module
import org.koin.dsl.module as koinModule

/**
 * Builds the Koin module that holds the domain definitions.
 */
object DomainKoinModule {

    /**
     * Each call builds a new module from the definitions for the given clientId.
     */
    fun module(clientId: String): Module {
        return koinModule(moduleDeclaration = DomainKoinModuleLambda(clientId))
    }
}
