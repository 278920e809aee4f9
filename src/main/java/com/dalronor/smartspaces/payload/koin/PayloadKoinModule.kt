/*
 * Registers one shared PayloadDataSourceFactory; its two constructor arguments come from other
 * Koin definitions.
 */
package com.dalronor.smartspaces.payload.koin

import com.dalronor.smartspaces.payload.PayloadDataSourceFactory
import com.dalronor.smartspaces.payload.PayloadDataSourceFactoryImpl
import org.koin.core.module.Module
import org.koin.dsl.module

object PayloadKoinModule {
    fun module(): Module = module {
        single<PayloadDataSourceFactory> { PayloadDataSourceFactoryImpl(get(), get()) }
    }
}
