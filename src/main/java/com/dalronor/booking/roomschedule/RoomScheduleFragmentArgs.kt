/*
 * Rebuilds the fragment's arguments from a Bundle under the keys startDate, unitId and unitName.
 */
package com.dalronor.booking.roomschedule

import android.os.Bundle
import org.threeten.bp.LocalDate

/** The arguments that RoomSelectionFragmentDirections.toRoomScheduleFragment puts in the bundle. */
data class RoomScheduleFragmentArgs(
    val startDate: LocalDate,
    val unitId: String,
    val unitName: String
) {
    companion object {
        /**
         * A missing or wrongly typed startDate throws at the cast. A missing unitId or unitName
         * fails requireNotNull with its own message.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = RoomScheduleFragmentArgs(
            @Suppress("DEPRECATION") (bundle.getSerializable("startDate") as LocalDate),
            requireNotNull(bundle.getString("unitId")) { "Argument \"unitId\" is missing" },
            requireNotNull(bundle.getString("unitName")) { "Argument \"unitName\" is missing" }
        )
    }
}
