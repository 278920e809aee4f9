/*
 * Wraps GetIotDeviceDetailsQuery.IotDeviceType.invoke as a function object that builds one
 * IotDeviceType from a ResponseReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object Node1IotDeviceTypeReader : Function1<ResponseReader,
    GetIotDeviceDetailsQuery.IotDeviceType> {
  override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.IotDeviceType =
      GetIotDeviceDetailsQuery.IotDeviceType.invoke(reader)
}
