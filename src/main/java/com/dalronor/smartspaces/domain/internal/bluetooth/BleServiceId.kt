package com.dalronor.smartspaces.domain.internal.bluetooth

import android.os.ParcelUuid

/**
 * The advertised service of each lock kind. The UUIDs are this project's settings: the locks (and
 * their stand-ins) advertise the same values.
 */
enum class BleServiceId(uuid: String) {
    Tapkey("6e400001-7a3c-4b1e-9d2f-5d2a0c5e0001"),
    BlueID("6e400001-7a3c-4b1e-9d2f-5d2a0c5e0002");

    val uuid: ParcelUuid = ParcelUuid.fromString(uuid)
}
