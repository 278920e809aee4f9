/*
 * Builds a Koin module of Android utility providers: singletons for the build version and for
 * main-thread Handler creation, plus a preferences provider created fresh on each lookup from the
 * given context.
 */
package com.dalronor.util.koin

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dalronor.util.provider.BuildVersionProvider
import com.dalronor.util.provider.BuildVersionProviderImpl
import com.dalronor.util.provider.HandlerProvider
import com.dalronor.util.provider.SharedPreferenceProvider
import com.dalronor.util.provider.SharedPreferenceProviderImpl
import org.koin.core.module.Module
import org.koin.dsl.module

object UtilsKoinModule {
    fun module(context: Context): Module = module {
        single<BuildVersionProvider> { BuildVersionProviderImpl }
        single<HandlerProvider> {
            object : HandlerProvider {
                /**
                 * Each call makes a new Handler that posts to the main thread.
                 */
                override fun createHandler(): Handler = Handler(Looper.getMainLooper())
            }
        }
        factory<SharedPreferenceProvider> {
            SharedPreferenceProviderImpl(context, get())
        }
    }
}
