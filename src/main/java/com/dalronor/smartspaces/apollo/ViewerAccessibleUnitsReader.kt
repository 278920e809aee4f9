/*
 * Reads an AccessibleUnits object by delegating to its factory, and can be passed wherever a
 * reader function value is expected.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

object ViewerAccessibleUnitsReader : Function1<ResponseReader, GetIotDeviceDetailsQuery.AccessibleUnits> {
    override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.AccessibleUnits =
        GetIotDeviceDetailsQuery.AccessibleUnits.invoke(reader)
}
