/*
 * Reads one list item as a nested object and turns it into an AllowedPeriod by passing the
 * object's reader to Node1AllowedPeriodReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object Node1AllowedPeriodsReader :
    Function1<ResponseReader.ListItemReader, GetIotDeviceDetailsQuery.AllowedPeriod> {
  override
    fun invoke(reader: ResponseReader.ListItemReader): GetIotDeviceDetailsQuery.AllowedPeriod =
      reader.readObject<GetIotDeviceDetailsQuery.AllowedPeriod> {
        Node1AllowedPeriodReader(it)
      }
}
