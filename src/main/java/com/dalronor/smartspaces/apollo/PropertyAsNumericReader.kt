/*
 * Reads an AsNumeric value by handing the response reader directly to its factory, adding no
 * checks or conversion.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

object PropertyAsNumericReader : Function1<ResponseReader, GetIotDeviceDetailsQuery.AsNumeric> {
    override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.AsNumeric =
        GetIotDeviceDetailsQuery.AsNumeric.invoke(reader)
}
