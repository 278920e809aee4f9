/*
 * Registers the doors feature with Koin. Screen state holders are declared with viewModel, so they
 * follow the requesting screen's lifecycle. Use cases and Feedback are factories, built anew on
 * each lookup. FavoritesHelper, SearchHistoryHelper and the Vibrator are singles shared by every
 * consumer. Inputs such as unitController, accessPointController, sharedPreferences and
 * bluetoothError are looked up with get() but not declared in this module, so the Koin setup that
 * loads it must provide them or creation fails when first requested.
 */
package com.dalronor.doors.koin

import android.app.Application
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.dalronor.doors.AndroidUnitContentDescriptionFactory
import com.dalronor.doors.Feedback
import com.dalronor.doors.NearbyContainerViewModel
import com.dalronor.doors.R
import com.dalronor.doors.UnitFavoriteButtonContentDescriptionFactory
import com.dalronor.doors.favorites.FavoriteListViewModel
import com.dalronor.doors.favorites.FavoritesHelper
import com.dalronor.doors.favorites.v2.FavoriteListViewModel as FavoriteListViewModelV2
import com.dalronor.doors.nearby.NearbyUnitViewModel
import com.dalronor.doors.nearby.usecase.GetAllIotUnitsUseCase
import com.dalronor.doors.nearby.usecase.GetAllIotUnitsUseCaseImpl
import com.dalronor.doors.nearby.usecase.GetNearbyDoorsUseCase
import com.dalronor.doors.nearby.usecase.GetNearbyDoorsUseCaseImpl
import com.dalronor.doors.nearby.v2.NearbyAccessPointViewModel
import com.dalronor.doors.opening.OpenUnitViewModel
import com.dalronor.doors.opening.v2.OpenDoorViewModel
import com.dalronor.doors.search.DoorSearchViewModel
import com.dalronor.doors.search.SearchHistoryHelper
import com.dalronor.smartspaces.sdk.model.Openable
import org.koin.androidx.viewmodel.dsl.viewModel

object DoorsKoinModule {

    /**
     * Each call builds a new Module, so it is meant to be called once and handed to Koin at
     * startup.
     */
    fun module() = org.koin.dsl.module {

        factory<UnitFavoriteButtonContentDescriptionFactory> { AndroidUnitContentDescriptionFactory(get()) }

        viewModel {
            NearbyUnitViewModel(
                unitController = get(),
                handler = Handler(Looper.getMainLooper()),
                getNearbyDoorsUseCase = get(),
                getAllIotUnitsUseCase = get()
            )
        }

        viewModel {
            FavoriteListViewModel(
                favoritesHelper = get(),
                unitController = get(),
                accessibilityFactory = get()
            )
        }

        viewModel {
            FavoriteListViewModelV2(
                accessPointController = get(),
                favoritesHelper = get()
            )
        }

        viewModel {
            NearbyContainerViewModel(
                bluetoothError = get()
            )
        }

        // Parameters are destructured by position, so callers must pass parametersOf(openable,
        // unitId) in that order; either may be null.
        viewModel { (openable: Openable?, unitId: String?) ->
            val context = get<Context>()

            // Alpha 0x33 is 51 of 255, about 20% opacity, turning the success color into a light
            // tint behind a granted result.
            val grantedBackgroundDrawable = ColorDrawable(
                ColorUtils.setAlphaComponent(
                    ContextCompat.getColor(
                        context,
                        R.color.success
                    ), 0x33
                )
            )

            // Same 20% tint, built from the error color for a rejected result.
            val rejectedBackgroundDrawable =
                ColorDrawable(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.error), 0x33))

            OpenUnitViewModel(
                unitController = get(),
                openable = openable,
                unitId = unitId,
                handler = Handler(Looper.getMainLooper()),
                positiveDrawable = grantedBackgroundDrawable,
                negativeDrawable = rejectedBackgroundDrawable
            )
        }

        // Only parameter is accessPointId, typed non-null, so it has to be supplied when this view
        // model is requested.
        viewModel { (accessPointId: String) ->
            OpenDoorViewModel(
                accessPointController = get(),
                accessPointId = accessPointId
            )
        }

        viewModel {
            DoorSearchViewModel(
                unitController = get(),
                favoritesHelper = get(),
                searchHistoryHelper = get()
            )
        }

        // Factory scope gives each NearbyUnitViewModel its own use case instance.
        factory<GetNearbyDoorsUseCase> {
            GetNearbyDoorsUseCaseImpl(
                unitController = get()
            )
        }
        factory<GetAllIotUnitsUseCase> {
            GetAllIotUnitsUseCaseImpl(
                unitController = get()
            )
        }

        // Single scope lets both favorites view models and the search view model share one
        // FavoritesHelper.
        single {
            FavoritesHelper(
                sharedPreferences = get()
            )
        }
        single {
            SearchHistoryHelper(
                sharedPreferenceProvider = get()
            )
        }

        // getSystemService returns a nullable Any, so this cast throws if the service is absent.
        single { get<Application>().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }

        // Each Feedback is new but wraps the one shared Vibrator.
        factory {
            Feedback(
                vibrator = get()
            )
        }

        viewModel {
            NearbyAccessPointViewModel(accessPointController = get())
        }
    }
}
