package com.dalronor.smartspaces.apollo

import i4.o_2

/**
 * Stateless, so this one instance serves every AsNumeric read.
 */
object PropertyAsNumericReader : Function1<o_2, GetIotDeviceDetailsQuery.AsNumeric> {
    override fun invoke(reader: o_2): GetIotDeviceDetailsQuery.AsNumeric =
        GetIotDeviceDetailsQuery.AsNumeric.invoke(reader)
}
