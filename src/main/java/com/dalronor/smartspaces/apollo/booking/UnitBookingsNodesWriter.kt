package com.dalronor.smartspaces.apollo.booking

import i4.p_2

object UnitBookingsNodesWriter : Function2<List<GetBookableUnitsQuery.Node1?>?, p_2.b_2, Unit> {
    override fun invoke(value: List<GetBookableUnitsQuery.Node1?>?, listItemWriter: p_2.b_2) {
        // Null entries are written as null, not skipped, so positions hold.
        value?.forEach { listItemWriter.b(it?.marshaller()) }
    }
}
