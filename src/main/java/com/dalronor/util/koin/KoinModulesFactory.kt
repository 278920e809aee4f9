/*
 * Builds a list of Koin modules given a callback for reloading dependencies.
 */
package com.dalronor.util.koin

import org.koin.core.module.Module

interface KoinModulesFactory {
    fun createModules(dependencyReload: DependencyReload): List<Module>
}
