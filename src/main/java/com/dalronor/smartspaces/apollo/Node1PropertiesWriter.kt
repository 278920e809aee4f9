package com.dalronor.smartspaces.apollo

import i4.p_2

/**
 * Stateless writer: each property's marshaller goes out in list order.
 */
object Node1PropertiesWriter : Function2<List<GetIotDeviceDetailsQuery.Property>?, p_2.b_2, Unit> {
    override fun invoke(value: List<GetIotDeviceDetailsQuery.Property>?, listItemWriter: p_2.b_2) {
        // A null list writes no items; entries are non-null here.
        value?.forEach { listItemWriter.b(it.marshaller()) }
    }
}
