/*
 * Stand-in gateway (a door's BLE gateway) behind Robolectric's Bluetooth. It offers the gateway's GATT
 * service (write and notify characteristics, the notify one with its client configuration
 * descriptor), takes the message that the app writes (the backend's "base64(payload).base64(mac)",
 * HMAC-SHA256 with the actuator's secret) and notifies its answer: "OK" when the mac verifies, the
 * payload names this gateway and it is still valid, else "ERROR:<code>".
 */
package com.dalronor.stubs.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class GatewayStandIn {
    private static final UUID SERVICE = UUID.fromString("6e400001-7a3c-4b1e-9d2f-5d2a0c5e0003");
    private static final UUID WRITE = UUID.fromString("6e400002-7a3c-4b1e-9d2f-5d2a0c5e0003");
    private static final UUID NOTIFY = UUID.fromString("6e400003-7a3c-4b1e-9d2f-5d2a0c5e0003");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String connectableId;
    private final byte[] secret;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** How often the gateway opened its door, and its last answer. */
    public volatile int opened;
    public volatile String lastAnswer;

    public GatewayStandIn(Context context, String address, String connectableId, String secret) {
        this.connectableId = connectableId;
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(this::onConnect);
    }

    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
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
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                byte[] answer = answer(new String(c.getValue(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                main.post(() -> app.onCharacteristicChanged(g, notify, answer));
            }
        });
        main.post(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
    }

    private String answer(String message) {
        String[] parts = message.split("\\.");
        if (parts.length != 2) return lastAnswer = "ERROR:INVALID_FORMAT";
        try {
            byte[] payload = Base64.getDecoder().decode(parts[0]);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            if (!MessageDigest.isEqual(mac.doFinal(payload), Base64.getDecoder().decode(parts[1]))) {
                return lastAnswer = "ERROR:INVALID_CHECKSUM";
            }
            JsonObject request = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!connectableId.equals(request.get("connectableId").getAsString())) return lastAnswer = "ERROR:NO_ACTUATOR";
            if (Instant.parse(request.get("validUntil").getAsString()).isBefore(Instant.now())) return lastAnswer = "ERROR:INVALID_REQUEST";
        } catch (IllegalArgumentException | IllegalStateException e) {
            return lastAnswer = "ERROR:JSON";
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        opened++;
        return lastAnswer = "OK";
    }
}
