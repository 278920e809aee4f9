/*
 * Describes an access point by id, name, icon kind and Bluetooth proximity, with isNearby
 * delegating to Nearby. IconType turns a string into one of three icon kinds.
 */
package com.dalronor.smartspaces.domain.accesspoint

interface AccessPoint {
    val id: String
    val name: String
    val iconType: IconType
    val nearby: Nearby

    fun allowedToOpenNow(): Boolean
    fun isNearby(): Boolean = nearby.isNearby()

    sealed class IconType {
        object Cylinder: IconType()
        object AccessHub : IconType()
        object Unknown : IconType()

        companion object {
            /**
             * Matching ignores case, so "access_hub" gives AccessHub; any unmatched string, empty
             * included, gives Unknown.
             */
            fun from(value: String): IconType = when (value.uppercase()) {
                "CYLINDER" -> Cylinder
                "ACCESS_HUB" -> AccessHub
                else -> Unknown
            }
        }
    }
}
