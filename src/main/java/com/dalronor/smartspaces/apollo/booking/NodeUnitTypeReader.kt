/*
 * Reads a GetBookableUnitsQuery.UnitType from the response reader through its factory, without any
 * extra checks or conversion.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseReader

object NodeUnitTypeReader : Function1<ResponseReader, GetBookableUnitsQuery.UnitType> {
    override fun invoke(reader: ResponseReader): GetBookableUnitsQuery.UnitType = GetBookableUnitsQuery.UnitType.invoke(reader)
}
