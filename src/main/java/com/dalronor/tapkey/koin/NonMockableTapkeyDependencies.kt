package com.dalronor.tapkey.koin

import android.app.Application
import com.dalronor.tapkey.internal.TapkeyTimberLogger
import org.koin.dsl.module
import q7.h_2
import tapkey.TapkeyServiceFactoryBuilder

/**
 * Dependencies that can't be mocked in tests.
 */
object NonMockableTapkeyDependencies {

    fun module(application: Application) = module {
        // Koin builds this single lazily, so the logger call runs at first resolution.
        single {
            h_2.a(TapkeyTimberLogger())
            TapkeyServiceFactoryBuilder(application)
                .setTokenRefreshHandler(get())
                .build()
        }
    }
}
