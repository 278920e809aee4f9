/*
 * Reads an AsBinary value by passing the response reader straight to its factory, with no logic of
 * its own.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

object PropertyAsBinaryReader : Function1<ResponseReader, GetIotDeviceDetailsQuery.AsBinary> {
    override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.AsBinary =
        GetIotDeviceDetailsQuery.AsBinary.invoke(reader)
}
