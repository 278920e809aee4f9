/*
 * Supplies a module factory that captures the SDK configuration once and rebuilds the full module
 * list on each createModules call. Kreator calls it at startup and on every reload, so each call
 * yields new module objects with the same settings. The list starts with a Context binding, then
 * the SDK module wired to the reload hook, followed by the data, domain, utility, scanning,
 * encryption, lock and backend modules.
 */
package com.dalronor.smartspaces.sdk.internal.dependencies

import android.app.Application
import android.content.Context
import org.koin.dsl.module
import com.dalronor.blueid.koin.BlueIdKoinModule
import com.dalronor.encryption.koin.EncryptionKoinModule
import com.dalronor.smartspaces.backend.dependecies.BackendKoinModule
import com.dalronor.smartspaces.blescanner.koin.BleScannerKoinModule
import com.dalronor.smartspaces.data.koin.DataKoinModule
import com.dalronor.smartspaces.domain.internal.koin.DomainKoinModule
import com.dalronor.smartspaces.payload.koin.PayloadKoinModule
import com.dalronor.smartspaces.qrcode.koin.QrCodeKoinModule
import com.dalronor.smartspaces.sdk.internal.ble.gatt.koin.GattKoinModule
import com.dalronor.tapkey.koin.TapkeyKoinModule
import com.dalronor.util.koin.DependencyReload
import com.dalronor.util.koin.KoinModulesFactory
import com.dalronor.util.koin.UtilsKoinModule
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.ScalarType
import okhttp3.CertificatePinner
import okhttp3.HttpUrl

/**
 * Context feeds the Context binding and the data and utility modules. Application goes only to the
 * Tapkey modules, and clientId to both the domain and backend modules.
 */
internal fun createKoinModuleFactory(
    context: Context,
    application: Application,
    baseHttpUrl: HttpUrl,
    clientId: String,
    certificatePinner: CertificatePinner,
    adapters: Map<ScalarType, CustomTypeAdapter<*>>,
    isDebugApp: Boolean
): KoinModulesFactory = object : KoinModulesFactory {
    // Context is bound as a single, so every definition that asks for a Context gets the instance
    // captured here.
    override fun createModules(dependencyReload: DependencyReload) = listOf(module {
        single<Context> { context }
    }) + SdkKoinModule.module(
        dependencyReload,
        isDebugApp
    ) + DataKoinModule.module(context) + PayloadKoinModule.module() + QrCodeKoinModule.module() +
        DomainKoinModule.module(
            clientId
        ) + UtilsKoinModule.module(context) + BleScannerKoinModule.module() + GattKoinModule.module() +

        EncryptionKoinModule.module() +
        TapkeyKoinModule.allModules(application) +
        BlueIdKoinModule.allModules() +
        BackendKoinModule.allModules(
            baseHttpUrl,
            clientId,
            certificatePinner,
            adapters
        )
}
