package com.dalronor.smartspaces.apollo.booking

import i4.p_2

object UnitsNodesWriter : Function2<List<GetBookableUnitsQuery.Node?>?, p_2.b_2, Unit> {
    override fun invoke(value: List<GetBookableUnitsQuery.Node?>?, listItemWriter: p_2.b_2) {
        // Null entries are written as null, not skipped, so positions hold.
        value?.forEach { listItemWriter.b(it?.marshaller()) }
    }
}
