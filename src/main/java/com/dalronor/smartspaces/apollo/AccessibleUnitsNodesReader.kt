/*
 * Reads one list item as a nested object and builds a Node from it by handing that object's reader
 * to AccessibleUnitsNodeReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object AccessibleUnitsNodesReader : Function1<ResponseReader.ListItemReader,
    GetIotDeviceDetailsQuery.Node> {
  override fun invoke(reader: ResponseReader.ListItemReader):
      GetIotDeviceDetailsQuery.Node = reader.readObject<GetIotDeviceDetailsQuery.Node> {
        AccessibleUnitsNodeReader(it)
      }
}
