/*
 * A Koin module that registers one shared Tapkey service factory for the application.
 */
package com.dalronor.tapkey.koin

import android.app.Application
import app.log.LogFacade
import com.dalronor.tapkey.internal.TapkeyTimberLogger
import org.koin.dsl.module
import tapkey.TapkeyServiceFactoryBuilder

/**
 * Dependencies that can't be mocked in tests.
 */
object NonMockableTapkeyDependencies {

    fun module(application: Application) = module {
        single {
            // This runs inside the single definition, so the log printer is installed when the
            // factory is first resolved.
            LogFacade.setPrinter(TapkeyTimberLogger())
            TapkeyServiceFactoryBuilder(application)
                .setTokenRefreshHandler(get())
                .build()
        }
    }
}
