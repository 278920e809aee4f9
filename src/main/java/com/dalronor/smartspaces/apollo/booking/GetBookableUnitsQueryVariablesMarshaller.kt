package com.dalronor.smartspaces.apollo.booking

import com.dalronor.smartspaces.apollo.type.CustomType

import i4.f_2
import i4.g_2

/**
 * Optional variables are written only when their b flag is set, so unset ones are left out
 * entirely.
 */
class GetBookableUnitsQueryVariablesMarshaller(
    private val query: GetBookableUnitsQuery,
) : f_2 {
    override fun marshal(writer: g_2) {
        if (query.firstItemsPerPage.b) {
            writer.a("firstItemsPerPage", query.firstItemsPerPage.a)
        }
        if (query.lastItemsPerPage.b) {
            writer.a("lastItemsPerPage", query.lastItemsPerPage.a)
        }
        if (query.afterCursor.b) {
            writer.d("afterCursor", query.afterCursor.a as String?)
        }
        if (query.beforeCursor.b) {
            writer.d("beforeCursor", query.beforeCursor.a as String?)
        }
        // endsAfter and states are always written.
        writer.c("endsAfter", CustomType.ISO8601DATETIME, query.endsAfter)
        // An empty states list still writes the field, with no items.
        writer.b("states") { listItemWriter: g_2.b_2 ->
            for (item in query.states) {
                listItemWriter.a(item.rawValue)
            }
        }
        if (query.parentUnitIds.b) {
            // A set but null list still writes the field, with no list writer.
            val parentUnitIds = query.parentUnitIds.a as List<String>?
            writer.e(
                "parentUnitIds",
                parentUnitIds?.let { list ->
                    object : g_2.c_2 {
                        override fun write(listItemWriter: g_2.b_2) {
                            for (item in list) {
                                listItemWriter.b(CustomType.ID, item)
                            }
                        }
                    }
                }
            )
        }
    }
}
