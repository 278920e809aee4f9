/*
 * Registers the SDK's BlueIDMobileDevice as a Koin single, obtained through
 * SdkForAndroid.getInstance.
 */
package com.dalronor.blueid.koin

import android.content.Context
import net.solmedex.sdk.api.BlueIDMobileDevice
import net.solmedex.sdk.api.SdkForAndroid
import org.koin.core.module.Module
import org.koin.dsl.module

object NonMockableBlueIdDependencies {

    fun module(): Module = module {
        single<BlueIDMobileDevice> {
            // A Context binding must already exist in the graph, or resolving this fails.
            val context: Context = get<Context>()
            SdkForAndroid.getInstance(context)
        }
    }
}
