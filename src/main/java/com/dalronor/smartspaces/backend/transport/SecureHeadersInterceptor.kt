/*
 * Adds device-identification headers to each outgoing OkHttp request: the device id, a fresh
 * random request id, and an encrypted payload built from both. The three headers are added
 * together or not at all.
 */
package com.dalronor.smartspaces.backend.transport

import com.dalronor.smartspaces.backend.observables.ObservableRsaEncryption
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import java.util.UUID

class SecureHeadersInterceptor(
    private val observableRsaEncryption: ObservableRsaEncryption,
    private val deviceIdDataSource: DeviceIdDataSource
) : Interceptor {

    companion object {
        const val SECURE_HEADER_KEY = "X-Sb-Device-Encrypted"
        const val DEVICE_UID_KEY = "X-Mobile-Device-Uid"
        const val REQUEST_ID_KEY = "X-Request-ID"
    }

    /**
     * runBlocking blocks the OkHttp calling thread until the suspending device-id lookup returns.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Requests go out unchanged when no device id or encrypted payload is available
        return runBlocking { deviceIdDataSource.getDeviceId() }?.let { uid ->
            val requestId = UUID.randomUUID().toString()
            // The same random request id goes into the encrypted payload and its own header, so
            // each request carries a new payload.
            val encrypted = observableRsaEncryption.generateEncryptedPayload(uid, requestId)
            if (encrypted != null) {
                chain.proceed(
                    chain.request().newBuilder()
                        .addHeader(DEVICE_UID_KEY, uid)
                        .addHeader(REQUEST_ID_KEY, requestId)
                        .addHeader(SECURE_HEADER_KEY, encrypted)
                        .build()
                )
            } else {
                chain.proceed(chain.request())
            }
        } ?: chain.proceed(chain.request())
    }
}
