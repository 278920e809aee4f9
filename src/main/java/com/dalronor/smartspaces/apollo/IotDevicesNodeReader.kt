/*
 * Wraps GetIotDeviceDetailsQuery.Node1.invoke as a function object that builds one Node1 from a
 * ResponseReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object IotDevicesNodeReader : Function1<ResponseReader, GetIotDeviceDetailsQuery.Node1> {
  override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.Node1 =
      GetIotDeviceDetailsQuery.Node1.invoke(reader)
}
