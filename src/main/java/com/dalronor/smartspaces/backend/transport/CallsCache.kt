package com.dalronor.smartspaces.backend.transport

import retrofit2.Call

/**
 * One ObservableRetrofitCall per request (method and URL), so that every caller of the same GET
 * shares its data and a refresh, which builds a new Call, finds it again.
 */
class CallsCache(private val responseErrorHandler: ResponseErrorHandler) {

    class Entry<T>(val data: ObservableRetrofitCall<T>)

    private val entries = LinkedHashMap<String, Entry<*>>()

    private fun key(call: Call<*>) = call.request().let { "${it.method} ${it.url}" }

    @Suppress("UNCHECKED_CAST")
    fun <T> getOrCreateCachedCall(call: Call<T>): Entry<T> = synchronized(entries) {
        entries.getOrPut(key(call)) { Entry(ObservableRetrofitCall<T>(responseErrorHandler)) } as Entry<T>
    }

    fun getCachedCall(call: Call<*>): ObservableRetrofitCall<*>? = synchronized(entries) { entries[key(call)]?.data }

    fun forEach(action: (ObservableRetrofitCall<*>) -> Unit) {
        synchronized(entries) { entries.values.map { it.data } }.forEach(action)
    }

    fun clear() = synchronized(entries) { entries.clear() }
}
