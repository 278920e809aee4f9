/*
 * Reads one list item as a nested object and builds a Node1 from it by handing that object's
 * reader to IotDevicesNodeReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object IotDevicesNodesReader : Function1<ResponseReader.ListItemReader,
    GetIotDeviceDetailsQuery.Node1> {
  override fun invoke(reader: ResponseReader.ListItemReader):
      GetIotDeviceDetailsQuery.Node1 = reader.readObject<GetIotDeviceDetailsQuery.Node1> {
    IotDevicesNodeReader(it)
  }
}
