/*
 * Declares the Koin bindings for the BlueId integration and returns them, together with the
 * mobile-device binding, as one list to load.
 */
package com.dalronor.blueid.koin

import com.dalronor.blueid.BlueIdOpening
import com.dalronor.blueid.BlueIdSDKWrapper
import com.dalronor.blueid.BlueIdSDKWrapperImpl
import com.dalronor.blueid.BlueIdSdkDataSourceImpl
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import org.koin.core.module.Module
import org.koin.dsl.module

object BlueIdKoinModule {
    private fun module(): Module = module {
        factory<BlueIdSDKWrapper> { BlueIdSDKWrapperImpl(get()) }
        // This is a single, so all consumers share one BlueIdOpening, built from a wrapper
        // resolved once, while direct wrapper lookups get fresh factory instances.
        single { BlueIdOpening(get<BlueIdSDKWrapper>()) }
        factory<BlueIDSdkDataSource> { BlueIdSdkDataSourceImpl(get(), get(), get()) }
    }

    fun allModules(): List<Module> = module() + NonMockableBlueIdDependencies.module()
}
