/*
 * Builds the SmartSpacesSdk instance from a BuildConfiguration. It passes the base URL, client id,
 * certificates, tap detection, debug flag, a push plugin initializer and a GraphQL adapter into
 * the SDK builder. The adapter maps the ISO8601DATETIME custom scalar to a Long epoch-millisecond
 * value.
 */
package com.dalronor.smartworkspace.app.utils

import android.app.Application
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.CustomTypeValue
import com.dalronor.apollo.type.CustomType
import com.dalronor.core.BuildConfiguration
import com.dalronor.push.PushPluginInitializer
import com.dalronor.smartspaces.domain.time.DateTimeConverter
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import org.threeten.bp.Instant

object SmartSpaceSdkFactory {

    fun create(application: Application, buildConfiguration: BuildConfiguration): SmartSpacesSdk {
        return SmartSpacesSdk.Builder(
            application,
            buildConfiguration.baseUrl,
            buildConfiguration.clientId,
            buildConfiguration.certificates
        )
            .enableTapDetection(buildConfiguration.isMagnetoTapEnabled)
            .setIsDebugApp(buildConfiguration.isDebuggableApp)
            .addGraphQlAdapter(CustomType.ISO8601DATETIME, createCustomTypeAdapter())
            .withPluginInitializer(PushPluginInitializer())
            .build()
    }

    internal fun createCustomTypeAdapter(): CustomTypeAdapter<Long> {
        return object : CustomTypeAdapter<Long> {

            override fun encode(value: Long): CustomTypeValue<*> {
                // Sends the value to the server as a GraphQL string in the form produced by
                // DateTimeConverter.toIso8601.
                return CustomTypeValue.GraphQLString(DateTimeConverter.toIso8601(value))
            }

            override fun decode(value: CustomTypeValue<*>): Long {
                val value = value.value.toString()
                // Text such as 1970-01-01T00:00:01Z decodes to 1000; text not in instant form
                // makes Instant.parse throw a DateTimeParseException.
                val instant = Instant.parse(value)
                return instant.toEpochMilli()
            }
        }
    }
}
