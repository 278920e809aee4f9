/*
 * Contract through which a plugin hands over its Koin dependency module.
 */
package com.dalronor.plugin.internal

import org.koin.core.module.Module

interface PluginInitializer {

    fun koin(): Module
}
