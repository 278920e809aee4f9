/*
 * Callback contract for code that must refresh its dependencies on request.
 */
package com.dalronor.util.koin

interface DependencyReload {
    fun onReloadDependencies()
}
