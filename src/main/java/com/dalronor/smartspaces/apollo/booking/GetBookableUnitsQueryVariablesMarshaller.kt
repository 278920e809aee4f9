/*
 * Turns the variables of a GetBookableUnitsQuery into named input fields for an Apollo request.
 * Every call writes endsAfter and states, while the page sizes, the cursors and the parent unit
 * IDs are written only under their defined flags.
 */
package com.dalronor.smartspaces.apollo.booking

import com.dalronor.smartspaces.apollo.type.CustomType

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Optional variables are written only when their defined flag is set, so unset ones are left out
 * entirely.
 */
class GetBookableUnitsQueryVariablesMarshaller(
    private val query: GetBookableUnitsQuery,
) : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
        if (query.firstItemsPerPage.defined) {
            writer.writeInt("firstItemsPerPage", query.firstItemsPerPage.value)
        }
        if (query.lastItemsPerPage.defined) {
            writer.writeInt("lastItemsPerPage", query.lastItemsPerPage.value)
        }
        if (query.afterCursor.defined) {
            writer.writeString("afterCursor", query.afterCursor.value as String?)
        }
        if (query.beforeCursor.defined) {
            writer.writeString("beforeCursor", query.beforeCursor.value as String?)
        }
        // endsAfter goes through the ISO8601DATETIME custom scalar, so its wire format comes from
        // whatever adapter is registered for that type.
        writer.writeCustom("endsAfter", CustomType.ISO8601DATETIME, query.endsAfter)
        writer.writeList("states") { listItemWriter: InputFieldWriter.ListItemWriter ->
            for (item in query.states) {
                listItemWriter.writeString(item.rawValue)
            }
        }
        if (query.parentUnitIds.defined) {
            // When the flag is defined but the value is null, a null ListWriter is passed rather
            // than an empty list, so the field is written instead of being left out.
            val parentUnitIds = query.parentUnitIds.value as List<String>?
            writer.writeList(
                "parentUnitIds",
                parentUnitIds?.let { list ->
                    object : InputFieldWriter.ListWriter {
                        override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
                            for (item in list) {
                                // Each parent unit ID is written as the ID custom scalar instead
                                // of as a plain string.
                                listItemWriter.writeCustom(CustomType.ID, item)
                            }
                        }
                    }
                }
            )
        }
    }
}
