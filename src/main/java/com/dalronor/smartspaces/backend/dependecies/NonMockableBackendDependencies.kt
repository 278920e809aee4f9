/*
 * Builds a Koin module of backend singletons: file-backed SharedPreferences, a MessagesFactory, an
 * OkHttp client, an Apollo client and a service. Koin creates each singleton lazily on first
 * lookup. The OkHttp client is passed by get() to both the Apollo client and the service. The base
 * URL, certificate pinner and Apollo scalar adapters come from the caller and are captured by the
 * definitions.
 */
package com.dalronor.smartspaces.backend.dependecies

import android.content.Context
import android.content.SharedPreferences
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.ScalarType
import com.dalronor.aliolihttp.AlioliHttpInterceptorFactory
import com.dalronor.filepreferences.FilePreferences
import com.dalronor.smartspaces.backend.MessagesFactory
import com.dalronor.smartspaces.backend.transport.AuthTokenInterceptor
import com.dalronor.smartspaces.backend.transport.FunkyCachingInterceptor
import com.dalronor.smartspaces.backend.transport.SecureHeadersInterceptor
import com.dalronor.smartspaces.backend.transport.ServerTimeInterceptor
import com.dalronor.smartspaces.backend.transport.Transport
import com.dalronor.smartspaces.backend.transport.UserAgentInterceptor
import java.io.File
import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import org.koin.dsl.module

object NonMockableBackendDependencies {

    fun module(
        baseHttpUrl: HttpUrl,
        certificatePinner: CertificatePinner,
        apolloTypeAdapters: Map<ScalarType, CustomTypeAdapter<*>>
    ) = module {
        single<SharedPreferences> {
            val context = get<Context>()
            // The preferences are stored as JSON under noBackupFilesDir. migrate receives the old
            // "sw-backend-prefs" name and is run once, when the singleton is first created.
            FilePreferences.create(File(context.noBackupFilesDir, "sw-backend-prefs.json")).apply {
                FilePreferences.migrate(context, "sw-backend-prefs", this)
            }
        }

        single { MessagesFactory(get(), get(), get(), get()) }

        single {
            // A single caching instance supplies both the application half and the network half of
            // the interceptors.
            val cachingInterceptor = FunkyCachingInterceptor()
            val context = get<Context>()

            Transport.createClient(
                context = context,
                certificatePinner = certificatePinner,
                interceptors = listOf(
                    cachingInterceptor.application,
                    AuthTokenInterceptor(get()),
                    UserAgentInterceptor.init(context),
                    AlioliHttpInterceptorFactory.create(context),
                    get<SecureHeadersInterceptor>()
                ),
                networkInterceptors = listOf(
                    cachingInterceptor.network,
                    get<ServerTimeInterceptor>()
                )
            )
        }

        single {
            Transport.createApolloClient(
                okHttpClient = get(),
                baseHttpUrl = baseHttpUrl,
                adapters = apolloTypeAdapters
            )
        }

        single {
            Transport.createService(get(), baseHttpUrl, get())
        }
    }
}
