/*
 * Lets callers find a device's property by kind, matching on its identifier.
 */
package com.dalronor.spaces

import com.dalronor.smartspaces.sdk.model.Property

/** The kind of a device property, as its identifier names it. */
enum class PropertyKind {
    POWER,
    OPEN,
    POSITION,
    ALARM,
    WARNING,
    INTENSITY,
    TEMPERATURE
}

/**
 * Matches ignoring case, and the first hit wins. A Numeric property named POWER is skipped, and no
 * match gives null.
 */
fun List<Property>.findBinaryPropertyOfKind(kind: PropertyKind): Property.Binary? =
    filterIsInstance<Property.Binary>().firstOrNull { it.identifier.equals(kind.name, ignoreCase = true) }

fun List<Property>.findNumericPropertyOfKind(kind: PropertyKind): Property.Numeric? =
    filterIsInstance<Property.Numeric>().firstOrNull { it.identifier.equals(kind.name, ignoreCase = true) }
