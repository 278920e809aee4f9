package com.dalronor.qrcode

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.dalronor.smartspaces.qrcode.zxing.ZXingQrCode
import com.dalronor.smartspaces.sdk.AuthenticationController
import kotlinx.coroutines.flow.mapNotNull

/**
 * The QR code that authenticates the user, as the SDK draws it anew at each interval; collected
 * while the screen shows.
 */
class QrCodeViewModel(
    authenticationController: AuthenticationController
) : ViewModel() {

    val qrCode: LiveData<Bitmap> = authenticationController.qrCodes
        .mapNotNull { (it as? ZXingQrCode)?.bitmap }
        .asLiveData()
}
