/*
 * Registers the BLE scanning graph with Koin as singletons, so each binding is built once per Koin
 * container, when it is first requested. Data flows from the Nordic compat scanner into
 * SimpleBleScannerImpl. AdvancedBleScannerImpl wraps that scanner together with a services
 * detector built from the Bluetooth and location detectors, and BleScannerDataSourceImpl sits on
 * top of both. Context and the time, handler and build-version providers are resolved from other
 * modules, so those must be loaded into the same container.
 */
package com.dalronor.smartspaces.blescanner.koin

import com.dalronor.smartspaces.blescanner.AdvancedBleScanner
import com.dalronor.smartspaces.blescanner.AdvancedBleScannerImpl
import com.dalronor.smartspaces.blescanner.BleScannerController
import com.dalronor.smartspaces.blescanner.BleScannerDataSourceImpl
import com.dalronor.smartspaces.blescanner.ScannerRestriction
import com.dalronor.smartspaces.blescanner.ScannerRestrictionImpl
import com.dalronor.smartspaces.blescanner.SimpleBleScanner
import com.dalronor.smartspaces.blescanner.SimpleBleScannerImpl
import com.dalronor.smartspaces.blescanner.detector.ServicesDetector
import com.dalronor.smartspaces.blescanner.detector.ServicesDetectorImpl
import com.dalronor.smartspaces.blescanner.detector.bluetooth.BluetoothServiceDetector
import com.dalronor.smartspaces.blescanner.detector.bluetooth.BluetoothServiceDetectorImpl
import com.dalronor.smartspaces.blescanner.detector.location.LocationPermissionDetector
import com.dalronor.smartspaces.blescanner.detector.location.LocationPermissionDetectorImpl
import com.dalronor.smartspaces.blescanner.detector.location.LocationServiceDetector
import com.dalronor.smartspaces.blescanner.detector.location.LocationServiceDetectorImpl
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat

import org.koin.core.module.Module
import org.koin.dsl.module

object BleScannerKoinModule {

    /**
     * Returns a new Module on each call; since get() runs only inside the lambdas, the order of
     * the declarations here does not matter.
     */
    fun module(): Module = module {
        single<AdvancedBleScanner> {
            AdvancedBleScannerImpl(
                simpleBleScanner = get(),
                servicesDetector = get()
            )
        }
        single<SimpleBleScanner> {
            // The Nordic compat scanner is obtained when this single is first created, not when
            // the module is built.
            SimpleBleScannerImpl(
                androidBleScanner = BluetoothLeScannerCompat.getScanner(),
                timeProvider = get(),
                scannerRestriction = get(),
                handlerProvider = get(),
                bluetoothServiceDetector = get()
            )
        }
        // the controller is the same instance as the simple scanner
        single<BleScannerController> { get<SimpleBleScanner>() }
        // One detector instance is shared by AdvancedBleScannerImpl and BleScannerDataSourceImpl.
        single<ServicesDetector> {
            ServicesDetectorImpl(
                bluetoothServiceDetector = get(),
                locationPermissionDetector = get(),
                locationServiceDetector = get()
            )
        }
        single<BluetoothServiceDetector> {
            BluetoothServiceDetectorImpl(
                context = get()
            )
        }
        single<LocationPermissionDetector> {
            LocationPermissionDetectorImpl(
                context = get()
            )
        }
        single<LocationServiceDetector> {
            LocationServiceDetectorImpl(
                context = get(),
                buildVersionProvider = get()
            )
        }
        // A single: the time of the last scan result, noted while the scan repository collects,
        // is read by the timeout use case through the same data source.
        single<BleScannerDataSource> {
            // Here controller resolves to the SimpleBleScanner single, the same object the
            // advanced scanner wraps, so both refer to one scanner.
            BleScannerDataSourceImpl(
                advancedBleScanner = get(),
                controller = get(),
                servicesDetector = get(),
                timeProvider = get()
            )
        }
        // Shares the time provider with the simple scanner that receives this restriction, and
        // reads the build version like the location service detector.
        single<ScannerRestriction> {
            ScannerRestrictionImpl(
                timeProvider = get(),
                buildVersionProvider = get()
            )
        }
    }
}
