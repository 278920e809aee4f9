/*
 * Checks that onTouch settings persist across a restart. One manager is initialised with a
 * Bluetooth configuration and started. A second manager, built on the same context, must then
 * report itself ready with the same channel, foreground RSSI threshold and success delay.
 * Beforehand, Robolectric is made to report the Bluetooth and location permissions as granted,
 * Bluetooth LE as present and both the adapter and location as on.
 */
package net.solmedex.sdk.ontouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.test.core.app.ApplicationProvider;

import com.dalronor.stubs.solmedex.TrustCenterStandIn;

import net.solmedex.SdkProperty;
import net.solmedex.TokenTouchCallback;
import net.solmedex.sdk.api.SdkForAndroid;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration.OnTouchChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OnTouchRestartTest {

    /** onTouch started with a configuration comes back activated, with that configuration, after a restart. */
    @Test
    public void onTouchSettingsSurviveARestart() throws Exception {
        TrustCenterStandIn trustCenter = new TrustCenterStandIn();
        trustCenter.addApiKey("api-key-1");
        SdkProperty.ALLOW_HTTP.set("true");
        Application context = ApplicationProvider.getApplicationContext();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        SdkForAndroid sdk = SdkForAndroid.getInstance(context);
        sdk.initialize().withApiKey("api-key-1").onTrustCenter(trustCenter.url()).now();
        trustCenter.stop();

        AbstractOnTouchManager manager = new ModernOnTouchManager(context);
        manager.initialize(sdk, TokenTouchCallback.class, new OnTouchConfiguration.Builder()
                .setChannel(OnTouchChannel.BLUETOOTH)
                .setRSSIThresholdInForeground(-70)
                .setDelayAfterSuccessBackground(5000)
                .build());
        manager.start();

        // This manager is given no configuration, so any settings it reports must come from what
        // the first manager stored.
        AbstractOnTouchManager restarted = new ModernOnTouchManager(context);
        restarted.checkRequirements();
        assertTrue(restarted.isOnTouchReady());
        assertEquals(OnTouchChannel.BLUETOOTH, restarted.settings.getChannel());
        assertEquals(-70, restarted.settings.getRSSIThresholdInForeground());
        assertEquals(5000, restarted.settings.getDelayAfterSuccessBackground());
        // Both managers are stopped and Koin is shut down, so later tests can start a fresh global
        // context.
        restarted.stop();
        manager.stop();
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }
}
