/*
 * Stand-in lock of the lock SDK behind Robolectric's Bluetooth. It advertises as the SDK's filters
 * read a lock (its service UUID in the 128-bit list, its lock id in the 0xFD5E service data),
 * offers the GATT service of that UUID, ble_service_id (TX short code 0003 written by the mobile,
 * RX 0002 notifying), speaks the BLE transport's lock end (hello, numbered frames, acks) and the
 * two-byte length framing above it, and answers the lock protocol with this project's codecs: the
 * empty opening message with its state record (RecordCodec LOCK_STATE, KeyDetailsCodec layout),
 * each AttributeListCodec payload with one RecordCodec record per command, its type byte the
 * response code (1 ok, 10 unauthorized). A trigger in a crypt container opens the lock when the
 * container decrypts and verifies with a key it was given (install); a bare trigger or an unknown
 * key is refused.
 */
package com.dalronor.stubs.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.keycontainer.AttributeListCodec;
import app.keycontainer.CryptContainer;
import app.keycontainer.CryptContainerCodec;
import app.keycontainer.PrimitiveReader;
import app.keycontainer.PrimitiveWriter;
import app.model.Attribute;
import app.model.AttributeType;
import app.model.ProtocolPayload;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.dalsalix.mc.model.SymmetricKey;
import net.dalsalix.mc.rest.GsonUtils;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class BleLockStub {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int OK = 1;
    private static final int UNAUTHORIZED = 10;

    private final byte[] lockId;
    private final UUID serviceUuid;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, SymmetricKey> keys = new HashMap<>();
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    private int expected = 1;
    private int sentFrameId = 0;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic rx;
    private BluetoothGattCallback app;
    /** How often the lock opened, and the last control event status it was told. */
    public volatile int opened;
    public volatile int lastControlEvent = -1;

    public BleLockStub(Context context, byte[] lockId, String serviceUuid, String address) {
        this.lockId = lockId;
        this.serviceUuid = UUID.fromString(serviceUuid);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Gives the lock a key (as the trust service issued it) that it then accepts. */
    public void install(byte[] keyRef, byte[] secret) {
        JsonObject key = new JsonObject();
        key.addProperty("key", Base64.getEncoder().encodeToString(secret));
        key.addProperty("keyRef", Base64.getEncoder().encodeToString(keyRef));
        key.addProperty("cipherAlgorithm", "AES");
        key.addProperty("hashAlgorithm", "SHA256");
        keys.put(Arrays.toString(keyRef), GsonUtils.getDefaultGson().fromJson(key, SymmetricKey.class));
    }

    /**
     * Hands this lock's advertisement at [rssi] to every running scan: its service UUID (in the
     * air's byte order, as the platform's scan filters read it) and its lock id in the 0xFD5E
     * service data (ble.ManufacturerIdFilter's format: header (length - 1) << 4, identifier, id).
     */
    public void advertise(int rssi) {
        ByteBuffer record = ByteBuffer.allocate(28 + lockId.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[] {2, 0x01, 0x06, 17, 0x07})
                .putLong(serviceUuid.getLeastSignificantBits()).putLong(serviceUuid.getMostSignificantBits())
                .put((byte) (6 + lockId.length)).put((byte) 0x16).putShort((short) 0xFD5E)
                .put((byte) ((lockId.length - 1) << 4)).putShort((short) 1).put(lockId);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.array()), rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private UUID characteristic(String shortCode) {
        String s = serviceUuid.toString();
        return UUID.fromString(s.substring(0, 4) + shortCode + s.substring(8));
    }

    private void onConnect(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        rx = new BluetoothGattCharacteristic(characteristic("0002"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        rx.setValue(new byte[0]);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(characteristic("0003"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(rx);
        app = shadow.getGattCallback();
        stream.reset();
        expected = 1;
        sentFrameId = 0;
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
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                onFrame(c.getValue());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        // the shadow then reports the connection, and a later disconnect, to the callback
        main.post(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
    }

    private void notifyFrame(byte[] frame) {
        main.post(() -> {
            rx.setValue(frame);
            app.onCharacteristicChanged(gatt, rx);
        });
    }

    private int lastAccepted() {
        return (expected + 126) % 127;
    }

    /** The transport's lock end: hello, in-order frames with acks on request, gap reports. */
    private void onFrame(byte[] frame) {
        if (frame == null || frame.length < 2) {
            return;
        }
        if (frame.length == 7 && frame[0] == 1 && frame[6] == (byte) 0xFF) {
            // hello: type 2, 20-byte packets, a window of 16
            expected = 1;
            sentFrameId = 0;
            stream.reset();
            notifyFrame(new byte[]{1, 2, 20, 0, 16, 0, (byte) 0xFF});
            return;
        }
        int control = frame[frame.length - 2] & 0xFF;
        int id = control & 0x7F;
        if (id == 0x7F) {
            return;
        }
        if (id == expected) {
            stream.write(frame, 0, frame.length - 2);
            expected = (expected + 1) % 127;
            if ((control & 0x80) != 0) {
                notifyFrame(new byte[]{0x7F, (byte) lastAccepted()});
            }
            onStream();
        } else if ((id - expected + 127) % 127 < 63) {
            notifyFrame(new byte[]{0x7F, (byte) (lastAccepted() | 0x80)});
        }
    }

    /** Takes each whole length-prefixed message from the stream and sends the answer. */
    private void onStream() {
        byte[] data = stream.toByteArray();
        if (data.length < 2) {
            return;
        }
        int length = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        if (data.length < 2 + length) {
            return;
        }
        stream.reset();
        stream.write(data, 2 + length, data.length - 2 - length);
        byte[] answer = length == 0 ? stateRecord(new byte[8]) : answer(Arrays.copyOfRange(data, 2, 2 + length));
        byte[] message = new byte[answer.length + 2];
        message[0] = (byte) (answer.length >> 8);
        message[1] = (byte) answer.length;
        System.arraycopy(answer, 0, message, 2, answer.length);
        for (int off = 0; off < message.length; off += 18) {
            int end = Math.min(message.length, off + 18);
            sentFrameId = sentFrameId % 127 + 1;
            byte[] out = Arrays.copyOf(Arrays.copyOfRange(message, off, end), end - off + 2);
            out[end - off] = (byte) (sentFrameId | (end == message.length ? 0x80 : 0));
            out[end - off + 1] = (byte) lastAccepted();
            notifyFrame(out);
        }
    }

    /** One record per command of the payload. */
    private byte[] answer(byte[] message) {
        List<byte[]> responses = new ArrayList<>();
        ProtocolPayload payload = new AttributeListCodec().read(new ByteArrayInputStream(message));
        for (Attribute attribute : payload.getAttributes()) {
            if (attribute.getType() == AttributeType.Command) {
                int type = commandType(attribute.getData());
                responses.add(type == 2 ? stateRecord(null) : record(type == 3 ? OK : UNAUTHORIZED, 0, null));
            } else if (attribute.getType() == AttributeType.CryptContainer) {
                responses.add(record(openWith(attribute.getData()), 0, null));
            } else if (attribute.getType() == AttributeType.ControlEvent) {
                lastControlEvent = attribute.getData()[1];
                responses.add(record(OK, 0, null));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PrimitiveWriter(out).writeList(responses, (r, w) -> w.writeSizedBytes(r));
        return out.toByteArray();
    }

    private int openWith(byte[] container) {
        CryptContainer opened;
        try {
            opened = new CryptContainerCodec(ref -> keys.get(Arrays.toString(ref)), 16).read(new ByteArrayInputStream(container));
        } catch (Exception e) {
            return UNAUTHORIZED;
        }
        if (opened == null) {
            return UNAUTHORIZED;
        }
        Attribute command = AttributeListCodec.readAttribute(new PrimitiveReader(new ByteArrayInputStream(opened.getPayload())));
        if (command.getType() == AttributeType.Command && commandType(command.getData()) == 1) {
            this.opened++;
            return OK;
        }
        return UNAUTHORIZED;
    }

    /** The typed message's type (CommandCodec: version, flags, code 0x06, data, sized body). */
    private static int commandType(byte[] command) {
        PrimitiveReader reader = new PrimitiveReader(new ByteArrayInputStream(command));
        reader.readByte();
        int flags = reader.readUnsignedByte();
        if (reader.readByte() != 0x06 || (flags & 0x02) == 0) {
            return 0;
        }
        if ((flags & 0x01) != 0) {
            reader.readSizedBytes();
        }
        return reader.readSizedBytes()[0] & 0x03;
    }

    /** A RecordCodec record: the response code in its type byte, optional data and extra. */
    private static byte[] record(int code, int recordType, byte[] extra) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrimitiveWriter w = new PrimitiveWriter(out);
        w.writeRawByte((byte) 1);
        w.writeRawByte((byte) (extra != null ? 0x02 : 0));
        w.writeRawByte((byte) recordType);
        w.writeRawByte((byte) code);
        if (extra != null) {
            w.writeSizedBytes(extra);
        }
        return out.toByteArray();
    }

    /** The lock's state (KeyDetailsCodec layout, protocol 16, its clock, multi-user, bound). */
    private byte[] stateRecord(byte[] nonce) {
        ByteArrayOutputStream state = new ByteArrayOutputStream();
        PrimitiveWriter w = new PrimitiveWriter(state);
        w.writeRawByte((byte) 1);
        w.writeRawByte((byte) 0x80);
        w.writeSizedBytes(lockId);
        w.writeEncodedInt(16);
        w.writeEncodedLong(System.currentTimeMillis() / 1000);
        w.writeRawBytes(new byte[4]);
        w.writeRawBytes(new byte[]{0, 0, 1, 0, 0, 0, 0});
        if (nonce == null) {
            return record(OK, 5, state.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrimitiveWriter r = new PrimitiveWriter(out);
        r.writeRawByte((byte) 1);
        r.writeRawByte((byte) 0x03);
        r.writeRawByte((byte) 5);
        r.writeRawByte((byte) 0);
        r.writeSizedBytes(nonce);
        r.writeSizedBytes(state.toByteArray());
        return out.toByteArray();
    }
}
