package net.dalsalix.mc.model;

/**
 * What the app tells the trust service about itself (JSON in the x-tapkey-client header).
 */
public class ClientInfo {

    private final String appName;
    private final String appVersionName;
    private final String platformName;
    private final int versionCode;
    private final String deviceName;

    public ClientInfo(String appName, String appVersionName, String platformName, int versionCode, String deviceName) {
        this.appName = appName;
        this.appVersionName = appVersionName;
        this.platformName = platformName;
        this.versionCode = versionCode;
        this.deviceName = deviceName;
    }
}
