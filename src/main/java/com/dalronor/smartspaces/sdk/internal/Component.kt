/*
 * Closed set of single-instance component identifiers: UnitController and BookingManager.
 */
package com.dalronor.smartspaces.sdk.internal

internal sealed class Component {

    object UnitController : Component()

    object BookingManager : Component()
}
