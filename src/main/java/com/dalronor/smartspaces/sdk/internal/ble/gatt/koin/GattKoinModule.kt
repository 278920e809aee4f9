package com.dalronor.smartspaces.sdk.internal.ble.gatt.koin

import com.dalronor.smartspaces.sdk.internal.ble.gatt.RetrySettings
import com.dalronor.smartspaces.sdk.internal.ble.gatt.TimeoutSettings
import org.koin.dsl.module

/**
 * The GATT settings; GattManager itself is bound by SdkKoinModule.
 */
internal object GattKoinModule {
    fun module() = module {
        single { RetrySettings.DEFAULT }
        single { TimeoutSettings.DEFAULT }
    }
}
