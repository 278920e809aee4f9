/*
 * Reads device facts from the Android platform: the secure Android id, which is also returned as
 * the device id, the lock-screen state from the system KeyguardManager, and a display name built
 * from the build manufacturer and model.
 */
package app.accounts;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;

public class AndroidDeviceInfo implements DeviceInfo
{
    private Context context;

    public AndroidDeviceInfo(final Application application)
    {
        this.context = application;
    }

    @Override
    public String getAndroidId()
    {
        try
        {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            // Any failure while reading the setting gives null, so getAndroidId and getDeviceId
            // may return null.
            return null;
        }
    }

    @Override
    public boolean isKeyguardLocked()
    {
        KeyguardManager kgMgr =
                (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);

        return kgMgr.inKeyguardRestrictedInputMode();
    }

    @Override
    public String getDeviceId()
    {
        // The mobile is registered under the device's Android id.
        return getAndroidId();
    }

    @Override
    public String getDeviceName()
    {
        // Manufacturer and model are joined by a single space.
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }
}
