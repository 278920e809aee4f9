/*
 * Reads one list item as a nested object and turns it into an AllowedPeriod1 by passing the
 * object's reader to AsBinaryAllowedPeriodReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsBinaryAllowedPeriodsReader : Function1<ResponseReader.ListItemReader,
    GetIotDeviceDetailsQuery.AllowedPeriod1> {
  override fun invoke(reader: ResponseReader.ListItemReader):
      GetIotDeviceDetailsQuery.AllowedPeriod1 = reader.readObject<GetIotDeviceDetailsQuery.AllowedPeriod1> {
    AsBinaryAllowedPeriodReader(it)
      }
}
