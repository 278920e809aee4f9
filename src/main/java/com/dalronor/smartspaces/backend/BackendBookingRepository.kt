package com.dalronor.smartspaces.backend

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.BeBooking
import org.threeten.bp.LocalDate

/**
 * This interfaces describes all needed methods to communicate with the booking repository.
 */
interface BackendBookingRepository {

    fun getMyBookings(): ObservableData<Response<List<BeBooking>?, Void>>

    /**
     * @param unitId        The id of the unit
     * @param actuatorId    The id of the actuator
     * @param startsAt      The desired start date of the booking
     * @param endsAt        The desired end date of the booking
     */
    fun createBooking(unitId: String, actuatorId: String, actuatorType: String, startsAt: String, endsAt: String): ObservableData<Response<BeBooking, Void>>

    /**
     * Unlike createBooking, this takes no actuator or end time, only a unit or cluster id and a
     * start.
     */
    fun createBookingInCluster(unitOrClusterId: String, startsAt: String): ObservableData<Response<BeBooking, Void>>

    fun getBookings(from: LocalDate, to: LocalDate, unitId: String): ObservableData<Response<List<BeBooking>, Void>>

    /** The bookings of all units that the user sees, of every user. */
    fun getAllBookings(from: LocalDate, to: LocalDate): ObservableData<Response<List<BeBooking>, Void>>

    /**
     * The success type is nullable Void, so a successful response carries no body.
     */
    fun endBookingNow(id: String): ObservableData<Response<Void?, Void>>
}
