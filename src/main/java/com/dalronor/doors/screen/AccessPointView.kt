/*
 * Carries what a tile shows and hands back through its click callback.
 */
package com.dalronor.doors.screen

import com.dalronor.smartspaces.domain.accesspoint.AccessPoint

data class AccessPointView(
    val id: String,
    val name: String,
    val iconType: AccessPoint.IconType,
)
