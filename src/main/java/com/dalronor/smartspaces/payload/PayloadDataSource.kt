package com.dalronor.smartspaces.payload

/** Who opens: the logged-in user and this device, as far as they are known. */
interface PayloadDataSource {
    val userId: String?
    val deviceId: String?
}
