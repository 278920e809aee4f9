package com.dalronor.smartspaces.sdk.model

import java.io.Serializable

/**
 * Something UnitController can open; a navigation argument, so it is Serializable.
 */
interface Openable : Serializable {
    val unitId: String
}
