/*
 * Reads one list item as a nested object and builds a Property from it by handing that object's
 * reader to Node1PropertyReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object Node1PropertiesReader : Function1<ResponseReader.ListItemReader,
    GetIotDeviceDetailsQuery.Property> {
  override fun invoke(reader: ResponseReader.ListItemReader):
      GetIotDeviceDetailsQuery.Property = reader.readObject<GetIotDeviceDetailsQuery.Property> {
        Node1PropertyReader(it)
      }
}
