/*
 * Booking states in active and inactive groups; only the active group offers an all() list, which
 * the booking and schedule queries use.
 */
package com.dalronor.smartspaces.domain.booking.internal

sealed class BookingState {

    sealed class Active : BookingState() {
        object Planned : Active()
        object Ongoing : Active()

        companion object {
            fun all(): List<BookingState> = listOf(Planned, Ongoing)
        }
    }

    sealed class Inactive : BookingState() {
        object Cancelled : Inactive()
        object Finished : Inactive()
        object Ended : Inactive()
    }
}
