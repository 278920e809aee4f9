/*
 * Function object that reads an UnitBookings object by passing the response reader directly to the
 * factory of GetBookableUnitsQuery.UnitBookings.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseReader

object NodeUnitBookingsReader : Function1<ResponseReader, GetBookableUnitsQuery.UnitBookings> {
    override fun invoke(reader: ResponseReader): GetBookableUnitsQuery.UnitBookings =
        GetBookableUnitsQuery.UnitBookings.invoke(reader)
}
