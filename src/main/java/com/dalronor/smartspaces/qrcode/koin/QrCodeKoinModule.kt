/*
 * Binds the QR factory and repository as singletons; the factory reads the display metrics once,
 * when Koin first creates it.
 */
package com.dalronor.smartspaces.qrcode.koin

import android.content.Context
import com.dalronor.smartspaces.domain.authorization.internal.QrCodeRepository
import com.dalronor.smartspaces.qrcode.QrCodeFactory
import com.dalronor.smartspaces.qrcode.QrCodeRepositoryImpl
import com.dalronor.smartspaces.qrcode.zxing.ZXingQrCodeFactory
import org.koin.dsl.module

/** The QR codes: ZXing, sized to the display. */
internal object QrCodeKoinModule {
    fun module() = module {
        single<QrCodeFactory> { ZXingQrCodeFactory(get<Context>().resources.displayMetrics) }
        // Gets the ObservableAuthToken and the factory above by type.
        single<QrCodeRepository> { QrCodeRepositoryImpl(get(), get()) }
    }
}
