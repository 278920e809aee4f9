/*
 * Registers three Koin singletons: the preference-backed factory and the user-ID and device-ID
 * stores built from it. Each store is created once, the first time it is injected, and every later
 * injection gets that same instance.
 */
package com.dalronor.smartspaces.data.koin

import android.content.Context

import com.dalronor.smartspaces.data.DataSourceFactory
import com.dalronor.smartspaces.data.SharedPreferenceDataSourceFactory
import com.dalronor.util.provider.SharedPreferenceProvider

import org.koin.core.module.Module
import org.koin.dsl.module

object DataKoinModule {

    @Suppress("FunctionMaxLength")
    fun module(context: Context): Module {
        return module {
            single {
                // The cast registers the factory under DataSourceFactory, which is the type the
                // two definitions below look up with get().
                SharedPreferenceDataSourceFactory(
                    get<SharedPreferenceProvider>()
                ) as DataSourceFactory
            }
            // Koin binds this singleton to UserIdDataSource, the declared return type of the
            // factory method.
            single {
                (get<DataSourceFactory>())
                    .getUserIdDataSource(context.applicationContext)
            }
            single {
                (get<DataSourceFactory>()
                    .getDeviceIdDataSource(context.applicationContext))
            }
        }
    }
}
