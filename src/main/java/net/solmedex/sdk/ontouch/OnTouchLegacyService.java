/*
 * Long-running started service that keeps OnTouchReceiver registered for device-found, screen and
 * Bluetooth state broadcasts. It runs in the foreground with the manager's notification, or stops
 * itself when there is none. Each start requests DEVICE_SCAN mode, and destruction unregisters the
 * receiver and requests IDLE.
 */
package net.solmedex.sdk.ontouch;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;

public class OnTouchLegacyService extends Service {
    private static final Logger LOG = LoggerFactory.getLogger(OnTouchLegacyService.class);

    private OnTouchReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.solmedex.ontouch.action.DEVICE_FOUND");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.setPriority(100);

        receiver = new OnTouchReceiver();

        Intent stickyIntent;
        // From API 33 a runtime receiver must declare its export state; here it is registered as
        // not exported, so only this app can deliver these broadcasts to it.
        if (Build.VERSION.SDK_INT >= 33) {
            stickyIntent = registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            stickyIntent = registerReceiver(receiver, intentFilter);
        }

        LOG.debug("registered receiver: " + stickyIntent);

        Notification notification = AbstractOnTouchManager.getInstance(getApplicationContext()).getForegroundNotification();

        if (notification != null) {
            startForeground(192012, notification);
        } else {
            LOG.trace("can't start background service because foreground notification returned null");
            // Stopping leads to onDestroy, which unregisters the receiver and requests IDLE mode.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        LOG.debug("OnTouchLegacyService onDestroy");

        unregisterReceiver(receiver);

        AbstractOnTouchManager.getInstance(getApplicationContext()).requestMode(OnTouchManager.OperationMode.IDLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.debug("service was started, intent=" + intent + ", flags=" + flags + ", startId=" + startId);

        AbstractOnTouchManager.getInstance(getApplicationContext()).requestMode(OnTouchManager.OperationMode.DEVICE_SCAN);

        // START_STICKY has the system recreate the service after it is killed, which requests scan
        // mode again through this method.
        return START_STICKY;
    }
}
