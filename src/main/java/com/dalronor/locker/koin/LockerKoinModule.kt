/*
 * Tells Koin how to build the view model for each locker screen and the use case that fetches
 * lockers. View models that need runtime values get them from the caller's parametersOf. Shared
 * services such as UnitController, BookingManager, SmartSpacesSdk and BluetoothError are looked up
 * from the Koin graph each time an instance is created.
 */
package com.dalronor.locker.koin

import android.os.Handler
import android.os.Looper

import com.dalronor.core.BluetoothError
import com.dalronor.core.view.ViewModelResult
import com.dalronor.locker.LockerContainerViewModel
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.booked.LockerBookedViewModel
import com.dalronor.locker.create.LockerCreateBookingViewModel
import com.dalronor.locker.delete.LockerDeleteBookingViewModel
import com.dalronor.locker.error.LockerErrorFragment
import com.dalronor.locker.error.LockerErrorViewModel
import com.dalronor.locker.opening.LockerOpeningViewModel
import com.dalronor.locker.selection.GetLockersUseCase
import com.dalronor.locker.selection.GetLockersUseCaseImpl
import com.dalronor.locker.selection.LockerGroupSelectionViewModel
import com.dalronor.locker.selection.LockerSelectionResult
import com.dalronor.locker.selection.LockerSelectionViewModel
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object LockerKoinModule {

    /**
     * Each call returns a new Module instance that holds all of these definitions.
     */
    fun module(): Module = module {
        // Koin matches the destructured parameters by position, so callers must pass the
        // parametersOf values in this order and with these types. A mismatch fails only when the
        // view model is resolved.
        viewModel { (userSelectionResult: ViewModelResult<LockerSelectionResult>) ->

            LockerSelectionViewModel(
                viewModelResult = userSelectionResult,
                locker = get<UnitController>(),
                bookingManager = get<BookingManager>()
            )
        }
        // The iotUnit may be null and is passed as the third positional constructor argument,
        // after the BookingManager.
        viewModel { (groupSelection: LockerGroupSelection, iotUnit: IotUnit?) ->
            LockerCreateBookingViewModel(
                groupSelection,
                get<BookingManager>(),
                iotUnit
            )
        }
        viewModel { (iotUnit: IotUnit) ->
            LockerOpeningViewModel(
                unit = iotUnit,
                unitController = get<UnitController>()
            )
        }
        viewModel { (args: LockerErrorFragment.Arguments) ->
            LockerErrorViewModel(
                arguments = args,
                unitController = get<UnitController>()
            )
        }
        viewModel {
            LockerBookedViewModel(get<BookingManager>())
        }
        viewModel {
            LockerDeleteBookingViewModel(get<BookingManager>())
        }

        // Each new view model gets its own Handler bound to the main looper, so any work it posts
        // runs on the UI thread.
        viewModel {
            LockerContainerViewModel(
                smartSpacesSdk = get<SmartSpacesSdk>(),
                bluetoothError = get<BluetoothError>(),
                handler = Handler(Looper.getMainLooper())
            )
        }

        viewModel {
            LockerGroupSelectionViewModel(
                bluetoothError = get<BluetoothError>(),
                getLockersUseCase = get<GetLockersUseCase>()
            )
        }

        // A factory builds a new GetLockersUseCaseImpl on every lookup, so each
        // LockerGroupSelectionViewModel gets its own instance.
        factory<GetLockersUseCase> {
            GetLockersUseCaseImpl(unitController = get<UnitController>())
        }
    }
}
