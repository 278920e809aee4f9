/*
 * Stand-in lock of the second lock SDK (net.solmedex), behind Robolectric's Bluetooth: it
 * advertises its service UUID and local name to running scans, offers the GATT service whose write
 * characteristic takes the SDK's command frames and whose notify characteristic carries the answers,
 * and answers "tokn" (open) and "time" (set its clock). A frame is a 4-byte big-endian length and UTF-8 JSON.
 * The lock checks each ticket's validity window against its own clock.
 */
package com.dalronor.stubs.solmedex;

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
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BleLockStandIn {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String securedObjectId;
    private final String localName;
    private final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final UUID serviceUuid;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** The lock's clock is this far from the real one. */
    public volatile long clockOffsetMillis;
    public volatile int opened;

    public BleLockStandIn(Context context, String securedObjectId, String localName, UUID serviceUuid, String address) {
        this.securedObjectId = securedObjectId;
        this.localName = localName;
        this.serviceUuid = serviceUuid;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        this.device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(localName);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Delivers this lock's advertisement (its service UUID and local name) to every running scan. */
    public void advertise() {
        byte[] name = localName.getBytes(StandardCharsets.UTF_8);
        byte[] adv = ByteBuffer.allocate(3 + 18 + 2 + name.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[] {2, 0x01, 0x06, 17, 0x07})
                .putLong(serviceUuid.getLeastSignificantBits()).putLong(serviceUuid.getMostSignificantBits())
                .put((byte) (name.length + 1)).put((byte) 0x09).put(name).array();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50,
                SystemClock.elapsedRealtimeNanos());
        // Every scan callback Robolectric holds gets this result, whatever ScanFilter its scan
        // uses, while Android hands a filtered scan only the advertisements that match.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(1, result);
        }
    }

    private static UUID derive(UUID service, String suffix) {
        return UUID.fromString(service.toString().replaceFirst("00005301", suffix));
    }

    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(derive(serviceUuid, "00005303"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(derive(serviceUuid, "00005302"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        final BluetoothGattCallback app = shadow.getGattCallback();
        received.reset();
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
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // recorded first: the library writes the next chunk from inside this callback
                byte[] chunk = c.getValue();
                received.write(chunk, 0, chunk.length);
                byte[] answer = answer();
                if (answer != null) {
                    // The answer is cut into 20-byte notifications, the payload of BLE's default
                    // 23-byte ATT MTU, even after onMtuChanged reported a larger MTU, when a real
                    // peripheral may send up to MTU minus 3 bytes each. For example, a 45-byte
                    // frame goes out as 20, 20 and 5 bytes.
                    for (int off = 0; off < answer.length; off += 20) {
                        final byte[] part = Arrays.copyOfRange(answer, off, Math.min(answer.length, off + 20));
                        // Notifications are sent whether or not the app enabled them through the
                        // CCCD descriptor, which a BLE server requires before it notifies.
                        main.post(() -> {
                            notify.setValue(part);
                            app.onCharacteristicChanged(g, notify);
                        });
                    }
                }
                app.onCharacteristicWrite(g, c, status);
            }
        });
        // Each connect attempt succeeds on the main looper's next turn, while a real link can fail
        // or time out.
        main.post(() -> shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED));
    }

    /** The answer frame once a whole request frame has arrived, else null. */
    private byte[] answer() {
        byte[] data = received.toByteArray();
        if (data.length < 4 || data.length < 4 + ByteBuffer.wrap(data).getInt()) {
            return null;
        }
        received.reset();
        JSONObject response = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(data, 4, data.length - 4, StandardCharsets.UTF_8));
            String command = request.getString("command");
            JSONObject ticket = new JSONObject(new String(Base64.getDecoder().decode(request.getString("ticket")),
                    StandardCharsets.UTF_8));
            long now = System.currentTimeMillis() + clockOffsetMillis;
            if (!securedObjectId.equals(ticket.getString("securedObjectId")) || !command.equals(ticket.getString("command"))) {
                response.put("code", 0x31);
            } else if (command.equals("time")) {
                clockOffsetMillis = request.getLong("time") - System.currentTimeMillis();
                response.put("code", 0);
            } else if (now < ticket.getLong("validFrom")) {
                response.put("status", "TICKET_NOT_VALID_YET");
            } else if (now > ticket.getLong("validTo")) {
                response.put("status", "TICKET_NOT_VALID_ANYMORE");
            } else {
                opened++;
                response.put("code", 0);
            }
        } catch (Exception e) {
            try {
                response.put("code", 0x33);
            } catch (Exception ignored) {
                // not reached
            }
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
    }
}
