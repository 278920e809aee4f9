/*
 * Opens and manages one Bluetooth LE link to a device named by a URI whose host is the device
 * address and whose first path segment is a service UUID. Before createConnection runs, the caller
 * must supply the channel (for the Android context and adapter), the metrics sink and the on-touch
 * manager. createConnection finds the device in the cache or by scanning, connects with retry, and
 * returns streams over a blocking buffer that the GATT client fills. The BLE manager callbacks
 * drive the shared state field, the inactivity watchdog and the delayed close.
 */
package net.solmedex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.DeviceNotFoundException;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;
import net.solmedex.sdk.ontouch.OnTouchManager;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.ConnectRequest;

public class BleConnection extends AbstractConnector
    implements ChannelListener, MetricsReporter, TouchListener, BleManagerCallbacks {
  private static final Logger LOG = LoggerFactory.getLogger(BleConnection.class);

  public enum State {
    CONNECTING,
    CONNECTED,
    RETRY,
    READY,
    DISCONNECTING,
    DISCONNECTED,
    ERROR;
  }

  private String address;
  private UUID uuid;
  private BluetoothAdapter bluetoothAdapter;
  private Context context;
  private AndroidSdkMetrics metrics;
  private OnTouchManager onTouchDevice;
  private DeviceBleManager gattClient;
  private boolean retryEnabled;
  /**
   * Starts as DISCONNECTED; createConnection refuses any other value, the callbacks move it
   * between values, and connectWithRetry reads RETRY to decide whether to try again.
   */
  private State state;
  private Timer disconnectTimer;
  private boolean huaweiMode;
  private ConnectionInputStream inputStream;
  private BufferedCallbackStream outputStream;
  private Timer watchdogTimer;
  private BlockingByteBuffer buffer;

  /**
   * A URI with no path segment fails at get(0), and a segment that is not a UUID makes
   * UUID.fromString throw; huaweiMode is passed to every DeviceBleManager created later.
   */
  public BleConnection(String address) {
    Uri uri = Uri.parse(address);
    String uuid = uri.getPathSegments().get(0);
    this.address = uri.getHost();
    this.uuid = UUID.fromString(uuid);
    this.watchdogTimer = new Timer();
    this.disconnectTimer = new Timer();
    this.state = State.DISCONNECTED;

    if (Build.MANUFACTURER.toUpperCase(Locale.getDefault()).equals("HUAWEI")) {
      LOG.debug("enabling HUAWEI mode");
      this.huaweiMode = true;
    }
  }

  /**
   * A failure repeats only while onError has set state to RETRY; an interrupt always ends in
   * ConnectException, and any other failure drops the cache entry so the next createConnection
   * won't find the device there.
   */
  private void connectWithRetry(BluetoothDevice deviceHandle) throws ConnectException {
    do {
      try {

        ConnectRequest connection =
            gattClient
                .connect(deviceHandle)
                .useAutoConnect(false)
                .timeout(5000);

        // The library retry (2 attempts, 200 ms apart) is set only when retryEnabled, taken from
        // setTouchEnabled, is false.
        if (!this.retryEnabled) {
          connection.retry(2, 200);
        }

        connection.await();

      } catch (Exception e) {
        LOG.error("failed to connect, state=" + state, e);

        if (e instanceof InterruptedException) {
          LOG.info("Connect attempt was interrupted!");
          throw new ConnectException(e);
        }

        if (this.state != State.RETRY) {
          DeviceCache.getInstance().remove(address);
          throw new ConnectException(
              "Connection could not be established with " + deviceHandle.getAddress(), e);
        }

        LOG.info("Retrying connection attempt to " + deviceHandle.getAddress());
        metrics.addMessage("Retrying connection attempt to " + deviceHandle.getAddress());

        if (this.state == State.RETRY) {
          continue;
        }
      }

      return;
    } while (true);
  }

  private void log(String message) {
    // only log if we have a gatt client and the right flag has been set!
    if (gattClient != null && gattClient.isDebugEnabled()) {
      LOG.debug(message);
    }
  }

  /**
   * For example, a ready on-touch manager gives false whatever the property says.
   */
  public static boolean shouldScan(OnTouchManager touchDevice) {
    boolean onTouchEnabled = touchDevice.isOnTouchReady();
    boolean disableFlag = SdkProperty.DISABLE_BLE_SCANNING.getBoolean();

    return !disableFlag && !onTouchEnabled;
  }

  /**
   * Synchronized because it is reached from the watchdog timer thread, the BLE callbacks and
   * StreamConnection.close.
   */
  private synchronized void closeConnection() {
    watchdogTimer.cancel();

    if (gattClient.isConnected()
        && state != State.DISCONNECTED
        && state != State.DISCONNECTING) {
      state = State.DISCONNECTING;
    }

    if (buffer.available() > 0) {
      final long startTime = System.currentTimeMillis();
      // give user some time to read available data
      // cancel all other pending disconnect attempts
      disconnectTimer.cancel();
      // A cancelled java.util.Timer takes no new tasks, so a fresh one is made; polling every 50
      // ms, unread data gets a bit over 1000 ms, about 20 polls, before the buffer is closed
      // anyway.
      disconnectTimer = new Timer();
      disconnectTimer.schedule(
          new TimerTask() {
            @Override
            public void run() {
              if (buffer.available() == 0 || System.currentTimeMillis() - startTime > 1000) {
                buffer.close();
                disconnectTimer.cancel();
                gattClient.disconnect().timeout(5000).enqueue();
              }
            }
          },
          50,
          50);
    } else {
      // Nothing is left to read, so the disconnect is queued at once with a 5000 ms timeout.
      disconnectTimer.cancel();
      buffer.close();
      gattClient.disconnect().timeout(5000).enqueue();
    }

    metrics.connectionClosed();
  }

  /**
   * Resetting the activity time first stops an old timestamp from closing the link on the first
   * tick. Every 250 ms the task closes the connection after more than 20000 ms without activity,
   * and cancels itself once state is DISCONNECTED.
   */
  private void startWatchdog() {
    watchdogTimer.cancel();
    watchdogTimer = new Timer();
    gattClient.setLastActivityTime(System.currentTimeMillis());
    watchdogTimer.schedule(
        new TimerTask() {
          @Override
          public void run() {
            if (System.currentTimeMillis() - gattClient.getLastActivityTime() > 20000) {
              LOG.trace(
                  "Failed to receive data within time! Please make sure the device is still within reach.");
              metrics.addMessage(
                  "Failed to receive data within time! Please make sure the device is still within reach.");
              closeConnection();
            }

            if (state == State.DISCONNECTED) {
              watchdogTimer.cancel();
            }
          }
        },
        250,
        250);
  }

  /**
   * Ignored; connect and disconnect keep their fixed 5000 ms timeouts.
   */
  @Override
  public void setTimeout(long timeout) {}

  /**
   * The context stored here is needed by createConnection, and the adapter is used for scanning.
   */
  @Override
  public void handleChannel(Channel channel) {
    if (!(channel instanceof BtleSppChannel)) {
      throw new RuntimeException("wrong channel for ble client, expecting btlespp channel");
    }

    this.context = ((BtleSppChannel) channel).getContext();

    BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

    if (bluetoothManager == null) {
      throw new RuntimeException("BluetoothManager is null, this should not happen");
    }

    this.bluetoothAdapter = bluetoothManager.getAdapter();
  }

  @Override
  public void reportMetrics(AndroidSdkMetrics metrics) {
    this.metrics = metrics;
    this.metrics.startExecution();
  }

  @Override
  public void onTouchEvent(OnTouchManager touchEvent) {
    this.onTouchDevice = touchEvent;
  }

  @Override
  public void setTouchEnabled(boolean touchEnabled) {
    // This sets retryEnabled, which controls only whether connectWithRetry configures the library
    // retry.
    this.retryEnabled = touchEnabled;
  }

  @Override
  protected StreamConnection createConnection()
      throws ConnectException, DeviceNotFoundException {
    // A new link needs the previous one fully closed first.
    if (state != State.DISCONNECTED) {
      throw new ConnectException("Connection cannot be established before closing prior connection!");
    }

    // Each connection gets a fresh buffer and GATT client; the client writes received data into
    // this buffer, which the input stream reads.
    this.buffer = new BlockingByteBuffer();
    this.gattClient = new DeviceBleManager(context, uuid, buffer, huaweiMode);

    log("opening connection to " + address);
    state = State.CONNECTING;

    // setting gatt client callbacks
    gattClient.setGattCallbacks(this);

    DeviceStore.CachedDevice cachedDevice = DeviceCache.getInstance().get(address);
    metrics.setConnectedByCache(cachedDevice != null);

    // Scan for the device if it is not in cache and scanning is allowed
    if (cachedDevice == null && shouldScan(onTouchDevice)) {
      log("No entry found in cache, actively scanning for device");
      BaseScanner scanner = DeviceCache.createScanner(bluetoothAdapter, metrics);
      // Scans for up to 5000 ms for this address.
      cachedDevice = scanner.scan(address, 5000L);
      metrics.setScanDuration(scanner.getDuration());
    }

    // Device could not be found, using cache or scanner
    if (cachedDevice == null) {
      // Resetting to DISCONNECTED lets a later call try again; the same holds after a failed
      // connect below.
      state = State.DISCONNECTED;
      throw new DeviceNotFoundException("No matching device found!");
    }

    // Device was found
    metrics.deviceFound();
    // Connect to device
    try {
      connectWithRetry(cachedDevice.getDevice());
    } catch (ConnectException e) {
      state = State.DISCONNECTED;
      throw e;
    }

    // create input and output streams
    this.inputStream = new ConnectionInputStream(buffer);
    this.outputStream = new BufferedCallbackStream(gattClient);

    return new StreamConnection() {
      @Override
      public OutputStream openOutputStream() {
        return BleConnection.this.outputStream;
      }

      @Override
      public InputStream openInputStream() {
        return BleConnection.this.inputStream;
      }

      @Override
      public String getName() {
        return BleConnection.this.address;
      }

      @Override
      public void close() {
        // Metrics finish first; closeConnection then reports connectionClosed.
        BleConnection.this.metrics.finishedExecution();
        BleConnection.this.closeConnection();
      }
    };
  }

  @Override
  public void onBonded(BluetoothDevice device) {}

  @Override
  public void onBondingFailed(BluetoothDevice device) {}

  @Override
  public void onBondingRequired(BluetoothDevice device) {}

  @Override
  public void onDeviceConnected(BluetoothDevice device) {
    metrics.gattConnected();
    state = State.CONNECTED;
    log("Connected to device " + device.getAddress());
  }

  @Override
  public void onDeviceConnecting(BluetoothDevice device) {
    metrics.startConnectionAttempt();
    state = State.CONNECTING;
    log("Starting connection attempt to device " + device.getAddress());
  }

  @Override
  public void onDeviceDisconnected(BluetoothDevice device) {
    // Setting DISCONNECTED first keeps closeConnection from marking DISCONNECTING and lets the
    // watchdog cancel itself.
    state = State.DISCONNECTED;
    log("Disconnected from device " + device.getAddress());
    closeConnection();
    gattClient.close();
  }

  @Override
  public void onDeviceDisconnecting(BluetoothDevice device) {
    state = State.DISCONNECTING;
    log("Disconnecting device " + device.getAddress());
    closeConnection();
  }

  @Override
  public void onDeviceNotSupported(BluetoothDevice device) {
    LOG.error("Unsupported device, disconnecting!");
    closeConnection();
  }

  @Override
  public void onDeviceReady(BluetoothDevice device) {
    // The watchdog starts only here, so connection setup time never counts as inactivity.
    this.state = State.READY;
    metrics.connectionEstablished();

    startWatchdog();
    log("Device " + device.getAddress() + " is connected and ready!");
  }

  @Override
  public void onError(BluetoothDevice device, String message, int errorCode) {
    // if error code is 133 and state is connecting, signal retry to
    // allow faster reconnection to device
    if (errorCode == 133 && state == State.CONNECTING) {
      state = State.RETRY;
      LOG.info("Gatt error 133 detected, retry immediately");
      metrics.addMessage("Gatt error 133 detected, retry immediately");
    } else {
      LOG.trace(
          "Internal BLE error occurred in state "
              + state.toString()
              + " with error code :"
              + errorCode
              + " - message: "
              + message);
      // Any other error closes the link and removes the cache entry, so the next connection must
      // scan or fail.
      this.state = State.ERROR;
      metrics.addMessage(
          "Internal BLE error occurred in state "
              + state.toString()
              + " with error code :"
              + errorCode
              + " - message: "
              + message);
      closeConnection();
      gattClient.close();
      LOG.info("Remove cache entry for " + device.getAddress());
      DeviceCache.getInstance().remove(address);
    }
  }

  @Override
  public void onLinkLossOccurred(BluetoothDevice device) {
    // Handled like a disconnect: close the streams, then the GATT client.
    state = State.DISCONNECTED;
    LOG.error("Link loss occurred on device " + device.getAddress());
    closeConnection();
    gattClient.close();
  }

  @Override
  public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
    metrics.servicesDiscovered();
    log("Discovered services on device " + device.getAddress());
  }
}
