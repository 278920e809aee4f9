package com.dalronor.smartspaces.apollo

import i4.o_2

/**
 * Stateless, so this one instance serves every AsBinary read.
 */
object PropertyAsBinaryReader : Function1<o_2, GetIotDeviceDetailsQuery.AsBinary> {
    override fun invoke(reader: o_2): GetIotDeviceDetailsQuery.AsBinary =
        GetIotDeviceDetailsQuery.AsBinary.invoke(reader)
}
