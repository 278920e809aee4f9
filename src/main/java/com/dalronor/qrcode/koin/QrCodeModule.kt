/*
 * Registers QrCodeViewModel with Koin, taking its AuthenticationController from the graph.
 */
package com.dalronor.qrcode.koin

import com.dalronor.qrcode.QrCodeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object QrCodeModule {

    fun module(): Module = module {

        viewModel { QrCodeViewModel(get()) }
    }
}
