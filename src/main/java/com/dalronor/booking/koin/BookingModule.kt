/*
 * Koin definitions for the booking feature, connecting view models to repositories, use cases and
 * a Room-backed DAO. Each get() is resolved by type when the owner is first requested, so the
 * order of definitions here does not matter. Singletons (DAO, DisplayTime, boundary callback
 * factory, booking repository) are shared by every consumer, while factory definitions give each
 * injection a new instance.
 */
package com.dalronor.booking.koin

import androidx.room.Room
import com.dalronor.booking.mybookings.DisplayTime
import com.dalronor.booking.mybookings.MyBookingsViewModel
import com.dalronor.booking.mybookings.storage.BookingRepository
import com.dalronor.booking.mybookings.storage.BookingRepositoryImpl
import com.dalronor.booking.mybookings.storage.db.BookingBoundaryCallbackFactory
import com.dalronor.booking.mybookings.storage.db.BookingDao
import com.dalronor.booking.mybookings.storage.db.BookingDatabase
import com.dalronor.booking.roomschedule.RoomScheduleRepository
import com.dalronor.booking.roomschedule.RoomScheduleRepositoryImpl
import com.dalronor.booking.roomschedule.RoomScheduleViewModel
import com.dalronor.booking.roomschedule.usecase.CreateBookingUseCase
import com.dalronor.booking.roomschedule.usecase.CreateBookingUseCaseImpl
import com.dalronor.booking.roomschedule.usecase.GetBookableParameterUseCase
import com.dalronor.booking.roomschedule.usecase.GetBookableParameterUseCaseImpl
import com.dalronor.booking.roomschedule.usecase.GetNearbyIotUnitUseCase
import com.dalronor.booking.roomschedule.usecase.GetNearbyIotUnitUseCaseImpl
import com.dalronor.booking.roomschedule.usecase.GetSchedulesUseCase
import com.dalronor.booking.roomschedule.usecase.GetSchedulesUseCaseImpl
import com.dalronor.booking.roomselection.RoomSelectionViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import org.threeten.bp.LocalDate

object BookingModule {

    /**
     * Each call builds a new Module instance, so it is meant to be loaded into Koin once.
     */
    fun module(): Module = module {
        viewModel { MyBookingsViewModel(get(), get(), get(), get()) }
        viewModel { RoomSelectionViewModel(get(), get(), get(), get()) }
        // Parameters are destructured by position, so callers must supply the date first and then
        // the unit id, for example via parametersOf(date, unitId).
        viewModel { (date: LocalDate, unitId: String) ->
            RoomScheduleViewModel(date, unitId, get(), get(), get(), get())
        }
        single<BookingDao> {
            // The first get() must resolve an Android Context. Keeping this single means one Room
            // database per Koin container. Renaming the file starts a new, empty database.
            Room.databaseBuilder(get(), BookingDatabase::class.java, "booking-database").build().bookingDao()
        }
        single<DisplayTime> { DisplayTime(get()) }
        single<BookingBoundaryCallbackFactory> { BookingBoundaryCallbackFactory(get(), get(), get(), get()) }
        // Factory definitions like this create a new use case for every injection, so use cases
        // hold no shared state.
        factory<GetSchedulesUseCase> { GetSchedulesUseCaseImpl(get()) }
        factory<GetBookableParameterUseCase> { GetBookableParameterUseCaseImpl(get()) }
        factory<CreateBookingUseCase> { CreateBookingUseCaseImpl(get()) }
        factory<RoomScheduleRepository> { RoomScheduleRepositoryImpl(get(), get()) }
        // Single, so all view models read and write through one repository instance.
        single<BookingRepository> { BookingRepositoryImpl(get()) }
        factory<GetNearbyIotUnitUseCase> { GetNearbyIotUnitUseCaseImpl(get()) }
    }
}
