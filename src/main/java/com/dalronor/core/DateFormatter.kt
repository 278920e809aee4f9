package com.dalronor.core

import ee.c_2
import ee.i_2

object DateFormatter {
    /**
     * The !! makes first access to DateFormatter throw if any factory returns null.
     */
    val short: c_2 = c_2.h(i_2.SHORT)!!
    val dayMonth: c_2 = c_2.i("dd MMM")!!
    val hourMin: c_2 = c_2.i("HH:mm")!!
}
