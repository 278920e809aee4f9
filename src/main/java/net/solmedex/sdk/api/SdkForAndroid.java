/*
 * Caches one device per store path and rebuilds it whenever the application context differs from
 * the one the cached device was built with. Each rebuild records the app and OS information again,
 * creates the stores under the app's files folder, and runs the access-control migration on the
 * new instance.
 */
package net.solmedex.sdk.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.solmedex.AcMigrator;
import net.solmedex.SdkProperty;

/**
 * The device for this app: one per store path and application, its stores under the app's files
 * folder. The first instance also records the app and OS information the SDK reports.
 */
public class SdkForAndroid extends BlueIDMobileDeviceImpl {
    /**
     * Keyed by store path only; it is read and written only inside the synchronized
     * getInstance(Context, String).
     */
    private static final Map<String, SdkForAndroid> instances = new HashMap<>();

    private SdkForAndroid(Context context, String storePath) {
        super(context, storePath);
    }

    public static SdkForAndroid getInstance(Context context) {
        // The store path comes from STORE_PATH and defaults to "blueid", which puts the stores in
        // the folder getFilesDir()/blueid.
        return getInstance(context, SdkProperty.STORE_PATH.getWithDefault("blueid"));
    }

    static synchronized SdkForAndroid getInstance(Context context, String path) {
        Context appContext = context.getApplicationContext();
        SdkForAndroid sdk = instances.get(path);
        // The stored instance is compared to the application context by identity, so an instance
        // built for another application context is replaced.
        if (sdk == null || sdk.getContext() != appContext) {
            setSystemInfo(appContext);
            sdk = new SdkForAndroid(appContext, new File(appContext.getFilesDir(), path).getPath());
            instances.put(path, sdk);
            // Migration runs once for each newly created instance, after it has been put into the
            // map.
            AcMigrator.migrate(appContext, sdk);
        }
        return sdk;
    }

    private static void setSystemInfo(Context context) {
        SdkProperty.APP_INFO_PACKAGE.set(context.getPackageName());
        SdkProperty.APP_INFO_LABEL.set(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SdkProperty.APP_INFO_VERSION.set(String.valueOf(info.versionName));
        } catch (Exception e) {
            SdkProperty.APP_INFO_VERSION.set("unknown");
        }
        SdkProperty.OS_INFO_MANUFACTURER.set(String.valueOf(Build.MANUFACTURER));
        SdkProperty.OS_INFO_MODEL.set(String.valueOf(Build.MODEL));
        SdkProperty.OS_INFO_RELEASE.set(String.valueOf(Build.VERSION.RELEASE));
        SdkProperty.OS_INFO_BUILD.set(String.valueOf(Build.DISPLAY));
        SdkProperty.OS_INFO_DEVICE.set(String.valueOf(Build.DEVICE));
        SdkProperty.OS_INFO_SDK_LEVEL.set(String.valueOf(Build.VERSION.SDK_INT));
        // The access API version becomes "v1" only while it still reads "unknown";
        // BlueIDMobileDeviceImpl puts it into the invitation URL.
        if ("unknown".equals(SdkProperty.ACCESS_API_VERSION.get())) {
            SdkProperty.ACCESS_API_VERSION.set("v1");
        }
    }
}
