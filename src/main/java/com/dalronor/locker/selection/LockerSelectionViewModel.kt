/*
 * Works out which locker group to propose and whether it has a free box right now. The locker list
 * and the user's last pick from the selection result feed proposed. Each new proposal starts a
 * schedule query for today, and the bookings active now decide the visibility.
 */
package com.dalronor.locker.selection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.dalronor.core.view.ViewModelResult
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.threeten.bp.LocalDate

/**
 * Proposes a locker group: the one the user picked in the group selection, while that pick is
 * recent, else the group of the nearest locker. The group is available while one of its boxes has
 * no booking now.
 */
class LockerSelectionViewModel(
    private val viewModelResult: ViewModelResult<LockerSelectionResult>,
    locker: UnitController,
    private val bookingManager: BookingManager
) : ViewModel() {

    /**
     * Hidden covers two cases: there is no group, or there is no schedule data yet.
     */
    sealed class Visibility {
        data class ShowAvailable(val selection: LockerGroupSelection) : Visibility()
        object ShowUnavailable : Visibility()
        object Hidden : Visibility()
    }

    /**
     * Asked for with Sorting.Distance, so the first nearby unit in this list is the one taken as
     * nearest.
     */
    private val lockers = locker.getUnitsLiveData(Availability.All, Sorting.Distance, IotUnit.Type.LOCKER_BOX)

    /** The boxes of the proposed group; empty while there is none. */
    private val proposed: LiveData<List<IotUnit>> = MediatorLiveData<List<IotUnit>>().apply {
        // Runs whenever either source emits. Example: a pick made 4 minutes ago wins. A pick made
        // 6 minutes ago is ignored and the first nearby box's group is used instead. With no
        // nearby box the group is null and the list is empty. A pick that expires takes effect
        // only at the next emission of a source.
        fun update() {
            val units = lockers.value?.data.orEmpty()
            val pick = viewModelResult.data.value?.takeIf { it.selectedTime.elapsed() < PICK_VALID_MILLIS }?.group
            val group = pick ?: units.firstOrNull { it.isNearby }?.let { LockerGroupSelection.from(it) }
            value = units.filter { group != null && LockerGroupSelection.from(it) == group }
        }
        addSource(lockers) { update() }
        // An equal list, for example after the user picks the group already proposed, is dropped
        // by distinctUntilChanged, so no new schedule query starts.
        addSource(viewModelResult.data) { update() }
    }.distinctUntilChanged()

    /**
     * Set inside the visibility switchMap, so it changes only while visibility is observed. It
     * already holds the group before availability is known.
     */
    var selection: LockerGroupSelection? = null
        private set

    /**
     * An empty string while there is no proposal.
     */
    val unitName: LiveData<String> = proposed.map { units -> units.firstOrNull()?.displayName.orEmpty() }

    val visibility: LiveData<Visibility> = proposed.switchMap { units ->
        val group = units.firstOrNull()?.let { LockerGroupSelection.from(it) }
        selection = group
        if (group == null) {
            // A LiveData that starts with Hidden.
            MediatorLiveData(Visibility.Hidden)
        } else {
            // The day is taken when a new proposal arrives, and only the first box is passed to
            // the query.
            val today = LocalDate.now()
            bookingManager.getSchedulesLiveData(today, today, units.first()).map { response ->
                val now = System.currentTimeMillis()
                // A booking is active when startsAt is at or before now and endsAt is after it; a
                // null endsAt never ends. Example: with now at 1000, a booking from 900 to 1000 is
                // over, while one from 900 to 1100 blocks its box. With boxes A and B and only A
                // booked, the result is ShowAvailable.
                val booked = response.data.orEmpty()
                    .filter { it.startsAt <= now && (it.endsAt ?: Long.MAX_VALUE) > now }
                    .mapNotNull { it.iotUnit?.actuatorId }
                // Null data, whether not yet loaded or failed, hides the view. An empty list means
                // nothing is booked, so the group shows as available.
                if (response.data == null) Visibility.Hidden
                else if (units.any { it.actuatorId !in booked }) Visibility.ShowAvailable(group)
                else Visibility.ShowUnavailable
            }
        }
    }

    private companion object {
        /**
         * 5 × 60 000 ms, which is five minutes.
         */
        const val PICK_VALID_MILLIS = 5 * 60_000L
    }
}
