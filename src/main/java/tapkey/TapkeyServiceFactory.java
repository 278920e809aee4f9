/*
 * Wires the lock SDK's object graph once, in the constructor, and exposes four ready-built
 * services through getters that always return the same instances. The constructor is
 * package-private, so the builder, which checks the base URL, is the way in. Shared pieces tie the
 * graph together: one storage manager supplies every store, one endpoint set and the same HTTP and
 * JSON clients serve the REST calls, the authentication manager's interceptor serves both the
 * user-scoped client and the command facade, and one server clock is shared by keys, config,
 * commands and lock connections.
 */
package tapkey;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Date;

import api.Codec;
import api.UserApi;

import app.accounts.AndroidDeviceInfo;
import app.accounts.AuthenticationManagerImpl;
import app.accounts.BleLockCommunicatorImpl;
import app.accounts.CommandExecutionFacadeImpl;
import app.accounts.CommandProtocolManagerImpl;
import app.accounts.ConfigFetcherImpl;
import app.accounts.InternalUserManagerImpl;
import app.accounts.KeyManagerImpl;
import app.accounts.LogonService;
import app.accounts.NotificationManager2;
import app.accounts.PassThroughManager;
import app.accounts.RestClientImpl;
import app.accounts.UserFacade;
import app.storage.StorageManager;

import auth.TapkeyAccessTokenRefreshHandler;

import ble.AndroidBleDeviceFactory;

import clock.ClockPolicy;
import clock.ServerClock;

import config.ClientConfig;

import core.Clock;
import core.ConnectionFactory;

import facade.CommandExecutionFacade;

import locks.BleSettings;
import locks.LockCommunicator;

import net.dalsalix.mc.common.R;
import net.dalsalix.mc.rest.ApiEndpoints;
import net.dalsalix.mc.rest.DefaultRestClient;
import net.dalsalix.mc.rest.ExecutorRestClient;
import net.dalsalix.mc.rest.HttpUrlConnectionExecutor;
import net.dalsalix.mc.rest.RequestModifier;
import net.dalsalix.mc.rest.RequestUtils;
import net.dalsalix.mc.rest.RestClient;
import net.elvilio.DataConnectionRelayImpl;
import net.elvilio.SslWebSocketFactory;

/**
 * The lock SDK's composition root: builds its storage, the trust service's REST clients and
 * relay, the user, key and notification managers and the lock commands over Bluetooth LE, and
 * hands out the four services the app uses.
 */
public class TapkeyServiceFactory {

    /** The trust service's base URL when the builder is given none. */
    public static final String BASE_URL_PROPERTY = "trust.service.url";

    private final LockCommunicator bleLockCommunicator;
    private final UserApi userManager;
    private final CommandExecutionFacade commandExecutionFacade;
    /**
     * Typed by the api.Codec interface, so callers see only what that interface declares.
     */
    private final Codec notificationManager;

    TapkeyServiceFactory(Application application, String baseUrl, TapkeyAccessTokenRefreshHandler tokenRefreshHandler) {
        StorageManager storage = new StorageManager(application);
        // Migration runs before any store is fetched from storage, so the managers below are built
        // on migrated storage.
        storage.migrate(null);

        ApiEndpoints endpoints = new ApiEndpoints(new ClientConfig(baseUrl, null));
        AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo(application);
        // Wrapped for logging and given the client-info headers built by clientInfo.
        RestClient http = RequestUtils.withLogging(new ExecutorRestClient(new HttpUrlConnectionExecutor(null)))
                .withOptions(clientInfo(application, deviceInfo));
        DefaultRestClient jsonClient = new DefaultRestClient();

        // Each call to the clock returns a new Date, that is, the device's current time;
        // ServerClock builds on it.
        Clock clock = Date::new;
        ServerClock serverClock = new ServerClock(clock);

        AuthenticationManagerImpl authentication = new AuthenticationManagerImpl(endpoints, storage.getAuthDataStore(),
                http, jsonClient, tokenRefreshHandler, null);
        // Authentication must exist first: the user-scoped REST client takes its interceptor, and
        // users and keys make their calls through this client.
        RestClientImpl userClient = new RestClientImpl(jsonClient, http, authentication.getInterceptor());

        InternalUserManagerImpl users = new InternalUserManagerImpl(storage.getUserStore(), endpoints, userClient,
                null, deviceInfo, null, clock);
        // Keys are built after users because they take both the user manager and its user updates.
        KeyManagerImpl keys = new KeyManagerImpl(null, serverClock, storage.getKeyStore(), storage.getKeyGrantStore(),
                storage.getPushPackageStore(), endpoints, userClient, users.getUserUpdates(), users);
        ConfigFetcherImpl configFetcher = new ConfigFetcherImpl(serverClock, endpoints, jsonClient, http, 30000);

        this.userManager = new UserFacade(users, new LogonService(authentication, users), authentication);
        this.notificationManager = new NotificationManager2(userClient, endpoints, users, keys, null, configFetcher, null);
        this.commandExecutionFacade = new CommandExecutionFacadeImpl(authentication.getInterceptor(), deviceInfo, null,
                new CommandProtocolManagerImpl(serverClock, null, users, keys),
                new PassThroughManager(clock, endpoints, userClient), keys, endpoints, new ClockPolicy(), serverClock,
                new DataConnectionRelayImpl(new SslWebSocketFactory(null)));
        // The BLE service id is read from the app's string resources when the factory is built.
        this.bleLockCommunicator = new BleLockCommunicatorImpl(new ConnectionFactory(serverClock),
                new AndroidBleDeviceFactory(application),
                new BleSettings(application.getString(R.string.ble_service_id)), null);
    }

    private static RequestModifier clientInfo(Application application, AndroidDeviceInfo deviceInfo) {
        String versionName = null;
        int versionCode = 0;
        try {
            // Flags 0 asks the package manager for basic package info about the app's own package.
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            // the app's own package is always found
        }
        // If the lookup failed, the headers carry a null version name and version code 0.
        return RequestUtils.clientInfoHeaders(application.getPackageName(), versionName, "Android " + Build.VERSION.RELEASE,
                versionCode, deviceInfo.getDeviceName());
    }

    public LockCommunicator getBleLockCommunicator() {
        return bleLockCommunicator;
    }

    public UserApi getUserManager() {
        return userManager;
    }

    public CommandExecutionFacade getCommandExecutionFacade() {
        return commandExecutionFacade;
    }

    public Codec getNotificationManager() {
        return notificationManager;
    }
}
