/*
 * Describes the Bluetooth LE channel to the SDK: whether the adapter is present and switched on,
 * the intent action that asks the user to switch it on, and the runtime permissions the running
 * Android version needs for scanning and connecting.
 */
package net.solmedex;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.solmedex.sdk.api.Channel;

/**
 * The Bluetooth LE channel "btlespp".
 */
public class BtleSppChannel implements Channel {
    public static final String ID = "btlespp";

    private final Context context;

    public BtleSppChannel(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ChannelStatus getChannelStatus() {
        // NOT_SUPPORTED when there is no Bluetooth service or no adapter; otherwise the adapter's
        // on/off state decides between AVAILABLE and DISABLED.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || manager.getAdapter() == null) {
            return ChannelStatus.NOT_SUPPORTED;
        }
        return manager.getAdapter().isEnabled() ? ChannelStatus.AVAILABLE : ChannelStatus.DISABLED;
    }

    @Override
    public String getActionToEnableChannel() {
        return BluetoothAdapter.ACTION_REQUEST_ENABLE;
    }

    @Override
    public List<String> getRequiredPermissions() {
        // From Android 12 (API level S) scanning and connecting need their own permissions; older
        // versions need fine location for LE scans.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public List<String> getUserDeactivatedPermissions() {
        // Builds a new list on each call holding only the required permissions not granted now;
        // empty when all are granted.
        List<String> denied = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
