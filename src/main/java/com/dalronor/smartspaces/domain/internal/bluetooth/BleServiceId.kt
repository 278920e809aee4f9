package com.dalronor.smartspaces.domain.internal.bluetooth

import android.os.ParcelUuid

/**
 * The advertised service of each device kind: the devices (and their stand-ins) advertise the same
 * values. A [uuidMask] marks the bits that must match: the Tapkey locks advertise the lock SDK's
 * service (`ble_service_id`) or its variants with short codes 0003 and 0002 (as `ble.ServiceUuidFilter`
 * lists them), the BlueID locks their service with its second group varied, as that SDK's own scan
 * filter expects (`FFFFFFFF-0000-FFFF-FFFF-FFFFFFFFFFFF`).
 */
enum class BleServiceId(uuid: String, uuidMask: String? = null) {
    Gateway("6e400001-7a3c-4b1e-9d2f-5d2a0c5e0003"),
    Tapkey("6e65742e-7470-6b79-2e53-6d6172745779", "ffff0000-ffff-ffff-ffff-ffffffffffff"),
    BlueID("00005301-0000-1000-8000-00805f9b34fb", "ffffffff-0000-ffff-ffff-ffffffffffff");

    val uuid: ParcelUuid = ParcelUuid.fromString(uuid)
    val uuidMask: ParcelUuid? = uuidMask?.let { ParcelUuid.fromString(it) }
}
