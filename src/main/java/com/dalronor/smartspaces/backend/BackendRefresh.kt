/*
 * Closed set of four singleton cases, passed unchanged by BackendInterfaceImpl.refresh to the call
 * factory.
 */
package com.dalronor.smartspaces.backend

/** What BackendInterface.refresh reloads. */
sealed class BackendRefresh {
    object All : BackendRefresh()
    object User : BackendRefresh()
    object IotUnits : BackendRefresh()
    object MyBookings : BackendRefresh()
}
