/*
 * Connects to a BLE device through the BLE library, finds its service and the two characteristics
 * derived from a service UUID, and streams data both ways. sendData queues split writes on the
 * command characteristic; the GattCallback enables notifications and writes each received packet
 * into dataHandler while recording lastActivityTime. isRequiredServiceSupported fills the service
 * and characteristic fields that initialize and sendData use, and onDeviceDisconnected clears
 * them. Library log output is passed on only when BLE debugging is enabled.
 */
package net.solmedex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.solmedex.sdk.api.SdkInfo;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.callback.WriteProgressCallback;
import no.nordicsemi.android.ble.data.Data;

@SuppressWarnings("deprecation")
public class DeviceBleManager extends BleManager {
	final static Logger LOG = LoggerFactory.getLogger(DeviceBleManager.class);

	UUID serviceUuid;

	UUID notifyUuid;
	BluetoothGattCharacteristic notifyCharacteristic;
	UUID writeUuid;
	BluetoothGattCharacteristic commandCharacteristic;

	BluetoothGattService service;
	long lastActivityTime;

	/** Sink for all BLE data received via notifications. */
	BlockingByteBuffer dataHandler;

	private final boolean throttleWrites;
	/**
	 * One callback instance per manager; getGattCallback always returns this same object. It is
	 * made on the first call, which the library's constructor makes before this class's fields are set.
	 */
	private BleManagerGattCallback gattCallback;

	DeviceBleManager(Context context, UUID serviceUuid, BlockingByteBuffer dataHandler, boolean throttleWrites) {
		super(context);
		this.serviceUuid = serviceUuid;
		this.dataHandler = dataHandler;
		this.throttleWrites = throttleWrites;

		// derive the notify and write characteristic UUIDs from the service UUID
		String serviceString16 = serviceUuid.toString();
		// The characteristic UUIDs differ from the service UUID only in the replaced digits: a
		// service UUID starting 00005301 gives notify 00005303 and write 00005302; a UUID without
		// that text yields copies of the service UUID.
		this.notifyUuid = UUID.fromString(serviceString16.replaceFirst("00005301", "00005303"));
		this.writeUuid = UUID.fromString(serviceString16.replaceFirst("00005301", "00005302"));
	}

	private void logMessage(String msg) {
		log(Log.DEBUG, msg);
	}

	void setLastActivityTime(long lat) {
		this.lastActivityTime = lat;
	}

	/**
	 * Uses commandCharacteristic as found by isRequiredServiceSupported, so it needs an
	 * established, supported connection.
	 */
	void sendData(byte[] data) {
		WriteRequest writeRequest = writeCharacteristic(this.commandCharacteristic, data)
			.done(new SuccessCallback() {
				@Override
				public void onRequestCompleted(@NonNull BluetoothDevice device) {
					logMessage("request completed!");
				}
			})
			.fail(new FailCallback() {
				@Override
				public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
					logMessage("request failed! status = " + status);
				}
			})
			.with(new DataSentCallback() {
				@Override
				public void onDataSent(@NonNull BluetoothDevice device, @NonNull Data data) {
					logMessage("sent data!");
				}
			});

		// Throttling sleeps 30 ms after each packet is sent, in the thread that runs the progress
		// callback; without it the split packets go out back to back.
		if (throttleWrites) {
			writeRequest.split(new WriteProgressCallback() {
				@Override
				public void onPacketSent(@NonNull BluetoothDevice device, @NonNull byte[] data, int index) {
					LOG.debug("packet sent, data.length = " + data.length + ", index = " + index);
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						// ignore
					}
				}
			});
		} else {
			writeRequest.split();
		}

		// enqueue only queues the request and returns at once; completion and failure are only
		// logged by the callbacks above.
		writeRequest.enqueue();
	}

	boolean isDebugEnabled() {
		return SdkInfo.DEBUG_LOG_BLE || SdkProperty.DEBUG_BLE.getBoolean();
	}

	long getLastActivityTime() {
		return lastActivityTime;
	}

	@NonNull
	@Override
	protected BleManagerGattCallback getGattCallback() {
		if (gattCallback == null) {
			gattCallback = new GattCallback(this);
		}
		return gattCallback;
	}

	@Override
	public void log(int priority, int messageRes, Object... params) {
		final String msg = getContext().getResources().getString(messageRes, params);
		log(priority, msg);
	}

	/**
	 * Every library message, and every logMessage call that goes through here, is dropped unless
	 * isDebugEnabled is true.
	 */
	@Override
	public void log(int priority, String message) {
		if (isDebugEnabled()) {
			LOG.debug("from Nordic: " + message);
		}
	}

	class GattCallback extends BleManager.BleManagerGattCallback {
		final DeviceBleManager m;

		GattCallback(DeviceBleManager m) {
			this.m = m;
		}

		@Override
		protected void initialize() {
			// Relies on notifyCharacteristic having been set by isRequiredServiceSupported; the
			// data callback is registered before notifications are enabled.
			logMessage("initialize notification callback");
			setNotificationCallback(notifyCharacteristic)
				.with(new DataReceivedCallback() {
					@Override
					public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
						logMessage("received data: " + Arrays.toString(data.getValue()));
						// Only non-null payloads are stored, and lastActivityTime is updated only
						// after the buffer accepts them; an interrupted write drops that packet.
						if (data.getValue() != null) {
							try {
								dataHandler.write(data.getValue());
								m.lastActivityTime = System.currentTimeMillis();
							} catch (InterruptedException e) {
								// ignore
							}
						}
					}
			});

			logMessage("enable notifications");
			enableNotifications(notifyCharacteristic).enqueue();
		}

		@Override
		public boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
			// Cleared first so a previous connection's service cannot make a device without the
			// right characteristics look supported.
			m.service = null;

			final List<BluetoothGattService> services = gatt.getServices();
			if (services == null || services.size() == 0) {
				if (isDebugEnabled()) {
					LOG.error("no services found!");
				}
			}

			boolean hasNotifyCharacteristic;
			boolean hasWriteCharacteristic;

			if (services != null) {
				for (final BluetoothGattService service : services) {
					if (isDebugEnabled()) {
						logMessage("found service " + service.getUuid());
						List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
						if (characteristics != null) {
							for (BluetoothGattCharacteristic c : characteristics) {
								logMessage("    -> characteristic " + c.getUuid());
							}
						}
					}
					// Services are matched against serviceUuid by mask, and the characteristic
					// UUIDs are merged with the actual service UUID before lookup.
					if (!UuidMaskUtils.matchesMask(m.serviceUuid, service.getUuid())) {
						continue; // skip this service
					}
					UUID characteristicUuid = UuidMaskUtils.merge(service.getUuid(), m.notifyUuid);
					final BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(characteristicUuid);
					characteristicUuid = UuidMaskUtils.merge(service.getUuid(), m.writeUuid);
					final BluetoothGattCharacteristic commandCharacteristic = service.getCharacteristic(characteristicUuid);
					hasNotifyCharacteristic = notifyCharacteristic != null;
					hasWriteCharacteristic = commandCharacteristic != null;

					// m.service keeps the last matching service that has both characteristics. The
					// characteristic fields hold that service's characteristics.
					if (hasNotifyCharacteristic && hasWriteCharacteristic) {
						m.service = service;
						m.notifyCharacteristic = notifyCharacteristic;
						m.commandCharacteristic = commandCharacteristic;
					}
				}
			}
			// True only when some matching service held both characteristics; an empty or null
			// service list gives false.
			final boolean deviceIsSupported = m.service != null;
			logMessage("is device supported? " + deviceIsSupported);
			return deviceIsSupported;
		}

		@Override
		protected void onDeviceDisconnected() {
			// Clearing these forces the next connection to find fresh characteristics before data
			// can flow.
			m.notifyCharacteristic = null;
			m.commandCharacteristic = null;
			m.service = null;
			logMessage("device disconnected");
		}
	}
}
