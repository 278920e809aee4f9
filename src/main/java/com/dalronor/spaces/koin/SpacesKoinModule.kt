/*
 * Registers the spaces feature's dependencies with Koin. The icon, status and quick-action
 * factories are singletons. The device-details mappers, the generic mapper and the data source are
 * factories, so each resolution builds a new instance. Three view models take injection-time
 * parameters: the space detail view model builds its own widget factories, and the device details
 * view model picks a mapper by device type. Both of those two also get a Handler on the main
 * looper.
 */
package com.dalronor.spaces.koin

import android.os.Handler
import android.os.Looper
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.detail.MiniIconWidgetFactory
import com.dalronor.spaces.detail.QuickActionFactory
import com.dalronor.spaces.detail.RowWidgetFactory
import com.dalronor.spaces.detail.SpaceDetailViewModel
import com.dalronor.spaces.detail.StatusFactory
import com.dalronor.spaces.iotdetails.IotDeviceDetailsViewModel
import com.dalronor.spaces.iotdetails.mapper.AirConIotDeviceMapper
import com.dalronor.spaces.iotdetails.mapper.GenericIotDeviceDetailsMapper
import com.dalronor.spaces.iotdetails.mapper.GenericMapper
import com.dalronor.spaces.iotdetails.mapper.JalousieIotDeviceDetailsMapper
import com.dalronor.spaces.iotdetails.mapper.LampIotDeviceDetailsMapper
import com.dalronor.spaces.overview.SpacesDataSource
import com.dalronor.spaces.overview.SpacesOverviewViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object SpacesKoinModule {
    /**
     * Each call builds a new Module object, so callers should load the result once rather than
     * calling this repeatedly.
     */
    fun module() = module {

        single {
            IotDeviceIconFactory()
        }

        // The iconFactory argument resolves to the singleton IotDeviceIconFactory declared above,
        // so every status shares one icon factory.
        single { StatusFactory(resources = get(), iconFactory = get()) }

        single { QuickActionFactory(resources = get()) }

        // As a factory, every device mapper that asks for a GenericMapper gets its own new
        // instance.
        factory {
            GenericMapper(resources = get(), uniqueIdMap = get())
        }

        factory {
            LampIotDeviceDetailsMapper(iotDeviceIconFactory = get(), genericMapper = get())
        }

        factory {
            JalousieIotDeviceDetailsMapper(iconFactory = get(), resources = get(), genericMapper = get())
        }

        factory {
            AirConIotDeviceMapper(iconFactory = get(), genericMapper = get())
        }

        factory {
            GenericIotDeviceDetailsMapper(iconFactory = get(), resources = get(), genericMapper = get())
        }

        factory {
            SpacesDataSource(graphQl = get())
        }

        // The parameters are destructured by position, and both are Strings, so a caller that
        // passes the name before the identifier gets swapped values without any error.
        viewModel { (spaceIdentifier: String, name: String) ->

            val rowWidgetFactory =
                RowWidgetFactory(
                    quickActionFactory = get(),
                    statusFactory = get(),
                    iconFactory = get(),
                    resources = get()
                )
            val miniIconWidgetFactory =
                MiniIconWidgetFactory(resources = get(), iconFactory = get())

            SpaceDetailViewModel(
                spaceIdentifier = spaceIdentifier,
                spaceName = name,
                iotDeviceController = get(),
                rowWidgetFactory = rowWidgetFactory,
                miniIconWidgetFactory = miniIconWidgetFactory,
                handler = Handler(Looper.getMainLooper())
            )
        }

        viewModel { SpacesOverviewViewModel(spacesDataSource = get()) }

        viewModel { (deviceId: String, name: String, deviceIdentifier: IotDeviceIdentifier) ->

            // Pick the details mapper matching the device type
            val iotDeviceDetailsMapper = when (deviceIdentifier) {
                IotDeviceIdentifier.LAMP -> get<LampIotDeviceDetailsMapper>()
                IotDeviceIdentifier.JALOUSIE -> get<JalousieIotDeviceDetailsMapper>()
                IotDeviceIdentifier.AIR_CONDITION -> get<AirConIotDeviceMapper>()
                else -> {
                    get<GenericIotDeviceDetailsMapper>()
                }
            }
            IotDeviceDetailsViewModel(
                deviceId = deviceId,
                name = name,
                resources = get(),
                iotDeviceController = get(),
                iotDeviceDetailsMapper = iotDeviceDetailsMapper,
                handler = Handler(Looper.getMainLooper())
            )
        }
    }
}
