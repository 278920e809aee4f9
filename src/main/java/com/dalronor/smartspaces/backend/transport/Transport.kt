/*
 * Builds the backend's HTTP stack from a single OkHttpClient that has a disk cache, certificate
 * pinning and 30-second connect and read timeouts. The caller creates the client first and then
 * passes it to both createApolloClient and createService. The REST service and the GraphQL client
 * therefore share its cache, pins and interceptors.
 */
package com.dalronor.smartspaces.backend.transport

import android.content.Context
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.ScalarType
import com.google.gson.Gson
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the backend's HTTP stack: one OkHttpClient (with the HTTP cache that the units' force-cache
 * read uses) under both the REST service and the GraphQL client at baseUrl + "graphql".
 */
object Transport {

    /**
     * Formats and parses date-times that carry their UTC offset, following ISO_OFFSET_DATE_TIME;
     * the name is kept as it stands.
     */
    val ISO8691_FORMATTER: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME

    /**
     * Resolved relative to the base URL without a leading slash, so it replaces the last path
     * segment: a base path of /api/ gives /api/graphql, while /api gives /graphql.
     */
    private const val GRAPHQL_PATH = "graphql"
    /**
     * A subdirectory of the app's cache directory.
     */
    private const val CACHE_DIR = "sw-backend-http-cache"
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; OkHttp evicts entries once the cache grows past this
     * size.
     */
    private const val CACHE_SIZE = 10L * 1024 * 1024

    fun createClient(
        context: Context,
        certificatePinner: CertificatePinner,
        interceptors: List<Interceptor>,
        networkInterceptors: List<Interceptor>
    ): OkHttpClient = OkHttpClient.Builder()
        .cache(Cache(File(context.cacheDir, CACHE_DIR), CACHE_SIZE))
        .certificatePinner(certificatePinner)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .apply {
            // Application interceptors run once per call and before the cache, so they see cache
            // hits too; they run in list order.
            interceptors.forEach { addInterceptor(it) }
            // Network interceptors run only when a request actually goes to the network, after the
            // cache, and in list order.
            networkInterceptors.forEach { addNetworkInterceptor(it) }
        }
        .build()

    /**
     * The map holds adapters of unknown type, so each one is cast to CustomTypeAdapter<Any> to
     * satisfy addCustomTypeAdapter's generic signature.
     */
    @Suppress("UNCHECKED_CAST")
    fun createApolloClient(
        okHttpClient: OkHttpClient,
        baseHttpUrl: HttpUrl,
        adapters: Map<ScalarType, CustomTypeAdapter<*>>
    ): ApolloClient = ApolloClient.builder()
        .serverUrl(baseHttpUrl.resolve(GRAPHQL_PATH)!!)
        .okHttpClient(okHttpClient)
        .apply { adapters.forEach { (type, adapter) -> addCustomTypeAdapter(type, adapter as CustomTypeAdapter<Any>) } }
        .build()

    /**
     * Retrofit asks converter factories in the order they were added. JsonApiConverterFactory
     * returns null for every type except ApiResource, so all other types fall through to plain
     * Gson.
     */
    fun createService(okHttpClient: OkHttpClient, baseHttpUrl: HttpUrl, gson: Gson): RestApi = Retrofit.Builder()
        .baseUrl(baseHttpUrl)
        .client(okHttpClient)
        .addCallAdapterFactory(ResultCallAdapterFactory())
        .addConverterFactory(JsonApiConverterFactory(gson))
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(RestApi::class.java)
}
