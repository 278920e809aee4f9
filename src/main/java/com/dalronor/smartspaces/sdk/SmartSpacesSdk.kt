/*
 * Declares the SDK's public entry interface and the Builder that makes it. Builder setters change
 * the builder's own state and return the same builder, so they only take effect if called before
 * build(). build() checks the base URL and certificate set, initializes Codecs, and passes the
 * context, URL, client id, a certificate pinner, the GraphQL adapters and the debug flag to a Koin
 * module factory. A Kreator is then built from that factory plus any plugin modules. Each
 * decorator is picked out of the Kreator's list and handed to SmartSpacesSdkImpl.
 */
package com.dalronor.smartspaces.sdk

import android.app.Application
import android.content.Context
import com.dalronor.plugin.internal.PluginInitializer
import com.dalronor.push.PushNotificationController
import com.dalronor.smartspaces.sdk.internal.SmartSpacesSdkImpl
import com.dalronor.smartspaces.sdk.internal.decorator.AccessPointControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.AuthenticationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.BookingManagerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.GraphQlDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.IotDeviceControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.PushNotificationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.RefreshHandlerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.TapControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UnitControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UserManagerDecorator
import com.dalronor.smartspaces.sdk.internal.dependencies.Kreator
import com.dalronor.smartspaces.sdk.internal.dependencies.createKoinModuleFactory
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.ScalarType
import org.koin.core.module.Module
import assets.loader.Codecs
import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Main interface for interacting with the SDK.
 */
interface SmartSpacesSdk {
    val tapController: TapController
    val userManager: UserManager
    val unitController: UnitController
    val accessPointController: AccessPointController
    val bookingManager: BookingManager
    val iotDevicesController: IotDeviceController
    val graphQl: GraphQl
    val authenticationController: AuthenticationController
    val pushNotificationController: PushNotificationController

    /**
     * Refreshes the given entities.
     */
    fun refresh(refresh: Refresh)

    /**
     * Takes a list of Refresh values where the single-value overload takes one.
     */
    fun refresh(refresh: List<Refresh>)

    class Builder(
        private val application: Application,
        private val baseUrl: String,
        private val clientId: String,
        private val certificates: Set<String>
    ) {
        // Debug mode starts off and tap detection starts on; build() passes both flags on
        // unchanged.
        private var isDebugApp = false
        private var enableTapDetection = true
        // Parsed once when the builder is created; it is null when baseUrl is not a valid http or
        // https URL, and build() rejects that case.
        private val baseHttpUrl: HttpUrl? = baseUrl.toHttpUrlOrNull()
        // Keyed by scalar type, so adding a second adapter for the same type replaces the first.
        private val adapters = mutableMapOf<ScalarType, CustomTypeAdapter<*>>()
        // A set, so adding the same module object twice keeps only one copy.
        private val extraKoinModules = mutableSetOf<Module>()

        fun setIsDebugApp(isDebugApp: Boolean): Builder {
            this.isDebugApp = isDebugApp
            return this
        }

        fun addGraphQlAdapter(type: ScalarType, adapter: CustomTypeAdapter<*>): Builder {
            adapters[type] = adapter
            return this
        }

        fun enableTapDetection(enable: Boolean): Builder {
            enableTapDetection = enable
            return this
        }

        fun withPluginInitializer(pluginInitializer: PluginInitializer): Builder {
            // The plugin's module joins the extra modules that build() passes to the Kreator.
            extraKoinModules.add(pluginInitializer.koin())
            return this
        }

        fun build(): SmartSpacesSdk {
            // Because baseHttpUrl is a val, this null check lets the rest of build() use it as
            // non-null.
            if (baseHttpUrl == null) {
                throw IllegalArgumentException("not a valid http url: $baseUrl")
            }
            // require throws IllegalArgumentException, so an empty certificate set fails before
            // any dependency is created.
            require(certificates.isNotEmpty()) { "certificates must not be empty" }
            val context = application.applicationContext
            // Runs before the module factory is created.
            Codecs.initialize(context)
            val factory = createKoinModuleFactory(
                context,
                application,
                baseHttpUrl,
                clientId,

                CertificatePinner.Builder().also { builder ->
                    certificates.forEach {
                        builder.add(baseHttpUrl.host, it)
                    }
                }.build(),
                adapters,
                isDebugApp
            )
            // toList() takes a snapshot of the plugin modules as they stand when build() runs.
            val kreator = Kreator(factory, extraKoinModules.toList())
            val enableTapDetection = this.enableTapDetection
            // firstOrNull returns null when no decorator of this type is in the list, and casting
            // that null to a non-null type throws. Each lookup below follows the same rule.
            val userManager = kreator.decorators.firstOrNull { it is UserManagerDecorator } as UserManagerDecorator
            val unitController = kreator.decorators.firstOrNull { it is UnitControllerDecorator } as UnitControllerDecorator
            val bookingManager = kreator.decorators.firstOrNull { it is BookingManagerDecorator } as BookingManagerDecorator
            val iotDeviceController =
                kreator.decorators.firstOrNull { it is IotDeviceControllerDecorator } as IotDeviceControllerDecorator
            val tapController = kreator.decorators.firstOrNull { it is TapControllerDecorator } as TapControllerDecorator
            val definedQueries = kreator.decorators.firstOrNull { it is GraphQlDecorator } as GraphQlDecorator
            val refreshHandler = kreator.decorators.firstOrNull { it is RefreshHandlerDecorator } as RefreshHandlerDecorator
            val authenticationController =
                kreator.decorators.firstOrNull { it is AuthenticationControllerDecorator } as AuthenticationControllerDecorator
            val accessPointDecorator =
                kreator.decorators.firstOrNull { it is AccessPointControllerDecorator } as AccessPointControllerDecorator
            val pushNotificationControllerDecorator =
                kreator.decorators.firstOrNull { it is PushNotificationControllerDecorator } as PushNotificationControllerDecorator

            // Receives the context and tap-detection flag along with the ten decorators found
            // above.
            return SmartSpacesSdkImpl(
                context,
                enableTapDetection,
                userManager,
                unitController,
                bookingManager,
                iotDeviceController,
                tapController,
                definedQueries,
                refreshHandler,
                authenticationController,
                accessPointDecorator,
                pushNotificationControllerDecorator
            )
        }
    }
}
