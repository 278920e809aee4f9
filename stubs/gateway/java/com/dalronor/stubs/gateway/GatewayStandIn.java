/*
 * Stand-in gateway unit (the device that opens the doors or locker boxes wired to it), behind
 * Robolectric's Bluetooth: a device named with its connectable id that advertises the gateway
 * service and offers it over GATT (a write characteristic and a notify characteristic with its
 * client configuration). A written message is the backend's signed acting request,
 * "base64(payload).base64(HMAC-SHA256(payload, actuator secret))"; the gateway checks the signature
 * with the secret of the actuator named in the payload and its validity, then notifies "OK" and
 * counts the opening, or "ERROR:<code>".
 */
package com.dalronor.stubs.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;


import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class GatewayStandIn {
    public static final UUID SERVICE = UUID.fromString("6e400001-7a3c-4b1e-9d2f-5d2a0c5e0003");
    private static final UUID WRITE = UUID.fromString("6e400002-7a3c-4b1e-9d2f-5d2a0c5e0003");
    private static final UUID NOTIFY = UUID.fromString("6e400003-7a3c-4b1e-9d2f-5d2a0c5e0003");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String connectableId;
    private final Map<String, String> secrets;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Openings done, by actuator id. */
    public final Map<String, Integer> opened = new ConcurrentHashMap<>();

    /** [secrets]: the secret of each actuator wired to this gateway, by actuator id. */
    public GatewayStandIn(Context context, String connectableId, String address, Map<String, String> secrets) {
        this.connectableId = connectableId;
        this.secrets = secrets;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(connectableId);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Hands this gateway's advertisement (its service UUID) at [rssi] to every running scan. */
    public void advertise(int rssi) {
        byte[] record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 7)
                .putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits()).array();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
        // Every scan callback Robolectric has recorded gets this result, whatever ScanFilter its
        // scan was started with, while on Android a filtered scan gets only advertisements that
        // match its filters.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                // The answer goes out at once, inside this write callback on the same thread,
                // whether or not the app wrote the CCCD descriptor to enable notifications. A BLE
                // server notifies only a client that enabled them, and Android delivers each
                // notification as a callback of its own.
                byte[] answer = answer(new String(c.getValue(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                app.onCharacteristicChanged(g, notify, answer);
            }
        });
        // Each connect attempt succeeds, with GATT_SUCCESS and STATE_CONNECTED arriving on the
        // main looper's next turn, whereas a real link can fail or time out with another status.
        main.post(() -> shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED));
    }

    private String answer(String message) {
        try {
            String[] parts = message.split("\\.");
            if (parts.length != 2) return "ERROR:INVALID_FORMAT";
            byte[] payload = Base64.getDecoder().decode(parts[0]);
            JSONObject request = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String actuatorId = request.getString("actuatorId");
            String secret = secrets.get(actuatorId);
            if (secret == null || !connectableId.equals(request.getString("connectableId"))) return "ERROR:NO_ACTUATOR";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            if (!MessageDigest.isEqual(mac.doFinal(payload), Base64.getDecoder().decode(parts[1]))) return "ERROR:INVALID_CHECKSUM";
            if (Instant.parse(request.getString("validUntil")).isBefore(Instant.now())) return "ERROR:INVALID_REQUEST";
            if (!"open".equals(request.getString("action"))) return "ERROR:INVALID_REQUEST";
            opened.merge(actuatorId, 1, Integer::sum);
            return "OK";
        } catch (Exception e) {
            return "ERROR:JSON";
        }
    }
}
