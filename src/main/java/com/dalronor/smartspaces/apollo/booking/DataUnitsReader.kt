/*
 * Function object that builds a GetBookableUnitsQuery.Units from a response reader through its
 * factory.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseReader

object DataUnitsReader : Function1<ResponseReader, GetBookableUnitsQuery.Units> {
    override fun invoke(reader: ResponseReader): GetBookableUnitsQuery.Units = GetBookableUnitsQuery.Units.invoke(reader)
}
