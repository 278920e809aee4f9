package net.solmedex.sdk.ontouch;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NfcManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.Marker;
import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.ontouch.OnTouchRequirements;

/**
 * helper functions and utils to handle ON TOUCH execution.
 */
public class OnTouchHelper {

    private static final Logger log = LoggerFactory.getLogger(OnTouchHelper.class);

    /**
     * instantiate the callback object provided by the user of the on touch api.
     *
     * @param callbackClass a callback class to be instantiated.
     * @return an instance of the created marker interface, or null if it could not be created.
     */
    static Marker createCallback(Class<? extends Marker> callbackClass) {
        // The class needs an accessible no-argument constructor. A null class or any failure
        // returns null, which adaptCallback rejects.
        if (callbackClass != null) {
            try {
                return callbackClass.newInstance();
            } catch (NullPointerException e) {
                log.error("failed to get onTouch callback", e);
            } catch (IllegalAccessException | InstantiationException e) {
                log.error("failed to get callback class", e);
            }
        }
        return null;
    }

    /**
     * helper functions to resolve all requirements which need to be met to use on touch via BLE.
     *
     * @param device the device the test the requirements for.
     * @param context the calling context.
     * @return all requirements which need to be met in order to use on touch via BLE.
     */
    public Set<OnTouchRequirements> getBleRequirements(BlueIDMobileDevice device, Context context) {
        log.debug("get missing BLE requirements for onTouch, current Android version: " + Build.VERSION.SDK_INT);
        // Every check adds to one set; an empty result means all BLE requirements are met. A null
        // device throws at the initialization check.
        Set<OnTouchRequirements> missing = new HashSet<>();

        // check BT Adapter
        log.debug("check bluetooth exists and is enabled");
        BluetoothManager mgr = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // MISSING and DISABLED exclude each other: the enabled state is checked only when adapter
        // and BLE feature exist.
        if (mgr == null || mgr.getAdapter() == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            missing.add(OnTouchRequirements.BLUETOOTH_MISSING);
        else if (!mgr.getAdapter().isEnabled()) {
            missing.add(OnTouchRequirements.BLUETOOTH_DISABLED);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check location service is enabled
            log.debug("check location manager exists");
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null)
                missing.add(OnTouchRequirements.LOCATION_MANAGER_MISSING);
            else {
                // From Pie on, the single location switch is checked. Before that, either the
                // network or the GPS provider is enough.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    log.debug("check if location is enabled");
                    if (!manager.isLocationEnabled()) {
                        missing.add(OnTouchRequirements.LOCATION_SERVICE_DISABLED);
                    }
                } else {
                    log.debug("check either network or gps provider is enabled");
                    if (!(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            || manager.isProviderEnabled(LocationManager.GPS_PROVIDER)))
                        missing.add(OnTouchRequirements.LOCATION_SERVICE_DISABLED);
                }
            }
        }
        // From Android 12 on, scan and connect permissions are reported separately, so both may be
        // missing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean btScanPermission = PackageManager.PERMISSION_GRANTED
                    == context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
            boolean btConnectPermission = PackageManager.PERMISSION_GRANTED
                    == context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
            if(!btScanPermission){
                missing.add(OnTouchRequirements.BLUETOOTH_SCAN);
            }
            if(!btConnectPermission){
                missing.add(OnTouchRequirements.BLUETOOTH_CONNECT);
            }
        }
        // check permissions
        boolean fine = PackageManager.PERMISSION_GRANTED ==
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = PackageManager.PERMISSION_GRANTED ==
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        log.debug("location permissions: fine=" + fine + ", coarse=" + coarse);
        // Before Q either location permission is enough. On Q and R only fine location counts, and
        // from Android 12 on no location permission is checked.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //location permission is needed before Q
            if (!fine && !coarse) {
                missing.add(OnTouchRequirements.PERMISSION_ACCESS_FINE_LOCATION_REQUIRED);
            }
        } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            //we need fine location in Q
            if(!fine) {
                missing.add(OnTouchRequirements.PERMISSION_ACCESS_FINE_LOCATION_REQUIRED);
            }
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            //in R you need fine location for device scanning
            if(!fine) {
                missing.add(OnTouchRequirements.PERMISSION_ACCESS_FINE_LOCATION_REQUIRED);
            }
        }
        // check if sdk is initialized
        log.debug("check if ID SDK is initialized");
        if (!device.isInitialized())
            missing.add(OnTouchRequirements.BLUEID_NOT_INITIALIZED);
        log.debug("list of missing BLE requirements: " + missing);
        return missing;
    }

    /**
     * helper functions to resolve all requirements which need to be met to use on touch via NFC.
     *
     * @param device the device the test the requirements for.
     * @param context the calling context.
     * @return all requirements which need to be met in order to use on touch via NFC.
     */
    public Set<OnTouchRequirements> getNfcRequirements(BlueIDMobileDevice device, Context context) {
        log.debug("get missing NFC requirements for onTouch, current Android version: " + Build.VERSION.SDK_INT);
        Set<OnTouchRequirements> missing = new HashSet<>();

        // check NFC adapter
        log.debug("check nfc exists and is enabled");
        NfcManager mgr = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        // NFC_MISSING and NFC_DISABLED exclude each other; enabled state is read only when an
        // adapter exists.
        if (mgr == null || mgr.getDefaultAdapter() == null)
            missing.add(OnTouchRequirements.NFC_MISSING);
        else if (!mgr.getDefaultAdapter().isEnabled()) {
            missing.add(OnTouchRequirements.NFC_DISABLED);
        }

        // Host card emulation support is checked independently of the adapter, so it can be
        // reported together with NFC_MISSING.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            missing.add(OnTouchRequirements.HCE_UNSUPPORTED);
        }

        // check permissions
        boolean nfc = PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.NFC);
        log.debug("NFC permissions: nfc=" + nfc);
        if (!nfc) {
            missing.add(OnTouchRequirements.PERMISSION_NFC_REQUIRED);
        }

        // check if sdk is initialized
        log.debug("check if ID SDK is initialized");
        if (!device.isInitialized())
            missing.add(OnTouchRequirements.BLUEID_NOT_INITIALIZED);
        log.debug("list of missing NFC requirements: " + missing);
        return missing;
    }
}
