/*
 * Wraps GetIotDeviceDetailsQuery.IotDevices.invoke as a function object that builds one IotDevices
 * value from a ResponseReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object NodeIotDevicesReader : Function1<ResponseReader, GetIotDeviceDetailsQuery.IotDevices> {
  override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.IotDevices =
      GetIotDeviceDetailsQuery.IotDevices.invoke(reader)
}
