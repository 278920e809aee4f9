/*
 * Koin module that provides DebugViewModel, resolving its repository through get().
 */
package com.dalronor.debug.koin

import com.dalronor.debug.DebugViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object DebugModule {

    fun module(): Module = module {

        viewModel { DebugViewModel(get()) }
    }
}
