/*
 * Reads the page info of the units by calling the PageInfo companion factory, and the declared
 * result type allows null.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseReader

object UnitsPageInfoReader : Function1<ResponseReader, GetBookableUnitsQuery.PageInfo?> {
    override fun invoke(reader: ResponseReader): GetBookableUnitsQuery.PageInfo? =
        GetBookableUnitsQuery.PageInfo.Companion.invoke(reader)
}
