/*
 * Reads one list item as a nested object and turns it into an AllowedPeriod2 by passing the
 * object's reader on to AsNumericAllowedPeriodReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsNumericAllowedPeriodsReader : Function1<ResponseReader.ListItemReader,
    GetIotDeviceDetailsQuery.AllowedPeriod2> {
  override fun invoke(reader: ResponseReader.ListItemReader):
      GetIotDeviceDetailsQuery.AllowedPeriod2 = reader.readObject<GetIotDeviceDetailsQuery.AllowedPeriod2> {
    AsNumericAllowedPeriodReader(it)
      }
}
