/*
 * Stand-in door gateway behind Robolectric's Bluetooth: it advertises the gateway service under its
 * connectable id, offers the GATT service whose write characteristic takes the backend's signed
 * opening message ("base64(payload).base64(HmacSHA256)") and whose notify characteristic carries
 * the answer. It answers "OK" (and counts the opening) when the message verifies with its secret,
 * names its connectable id and is still valid, else "ERROR:INVALID_CHECKSUM" or
 * "ERROR:INVALID_REQUEST".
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
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;
import java.util.UUID;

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
    private final String secret;
    private final Handler main = new Handler(Looper.getMainLooper());
    public final BluetoothDevice device;
    public volatile int opened;

    public GatewayStandIn(Context context, String connectableId, String secret, String address) {
        this.connectableId = connectableId;
        this.secret = secret;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        this.device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(connectableId);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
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
                final byte[] answer = answer(new String(c.getValue(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                app.onCharacteristicWrite(g, c, status);
                main.post(() -> {
                    notify.setValue(answer);
                    app.onCharacteristicChanged(g, notify);
                });
            }
        });
        main.post(() -> shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED));
    }

    private String answer(String message) {
        try {
            String[] parts = message.split("\\.");
            byte[] payload = Base64.getDecoder().decode(parts[0]);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            if (parts.length != 2 || !MessageDigest.isEqual(mac.doFinal(payload), Base64.getDecoder().decode(parts[1]))) {
                return "ERROR:INVALID_CHECKSUM";
            }
            JSONObject request = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            if (!connectableId.equals(request.getString("connectableId")) || !"open".equals(request.getString("action"))
                    || Instant.parse(request.getString("validUntil")).isBefore(Instant.now())) {
                return "ERROR:INVALID_REQUEST";
            }
            opened++;
            return "OK";
        } catch (Exception e) {
            return "ERROR:INVALID_FORMAT";
        }
    }
}
