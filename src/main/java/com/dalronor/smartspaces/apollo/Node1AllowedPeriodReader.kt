/*
 * Wraps GetIotDeviceDetailsQuery.AllowedPeriod.invoke as a function object that builds one
 * AllowedPeriod from a ResponseReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object Node1AllowedPeriodReader : Function1<ResponseReader,
    GetIotDeviceDetailsQuery.AllowedPeriod> {
  override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.AllowedPeriod =
      GetIotDeviceDetailsQuery.AllowedPeriod.invoke(reader)
}
