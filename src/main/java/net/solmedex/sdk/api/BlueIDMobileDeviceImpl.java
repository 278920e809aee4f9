/*
 * Holds one registered device whose settings, tickets, revocations and locks live in stores under
 * a single path, with one metrics collector and one connection context passed to every helper that
 * talks to a server or a secured object. Registration runs as a callback from the builder that
 * initialize() returns. Synchronising goes through the access-control client, or through the
 * running onTouch manager when that manager belongs to this device. Secured objects are rebuilt
 * from the stored tickets on every query. A command is checked locally against its ticket, then
 * sent over a connector from the channel provider, with one request and one answer per connection,
 * and the connection is closed afterwards.
 */
package net.solmedex.sdk.api;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.solmedex.AccessControlClient;
import net.solmedex.Base64Codec;
import net.solmedex.ChannelProvider;
import net.solmedex.CommandResponse;
import net.solmedex.ConnectionContext;
import net.solmedex.ConnectionProvider;
import net.solmedex.DeviceCache;
import net.solmedex.HttpClient;
import net.solmedex.IoUtils;
import net.solmedex.LockDatabase;
import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.MetricsReporter;
import net.solmedex.MetricsStore;
import net.solmedex.MobileAccess;
import net.solmedex.ProtocolPreferenceFilter;
import net.solmedex.RestRequest;
import net.solmedex.RevocationStore;
import net.solmedex.SdkProperty;
import net.solmedex.SdkRuntimeException;
import net.solmedex.SettingsStore;
import net.solmedex.StreamConnection;
import net.solmedex.TicketStore;
import net.solmedex.TokenService;
import net.solmedex.TouchListener;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.access.AccessMobile;
import net.solmedex.sdk.api.access.AccessOnTouchCallback;
import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.exceptions.ConnectionIOException;
import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.api.exceptions.SecuredObjectCommandException;
import net.solmedex.sdk.api.ontouch.NFCHandler;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;
import net.solmedex.sdk.conn.protocols.Protocol;
import net.solmedex.sdk.internal.DeviceInitializer;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;
import net.solmedex.sdk.ontouch.AbstractOnTouchManager;
import net.solmedex.sdk.ontouch.OnTouchManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine. Registration stores DEVICE_ID, CLIENT_SECRET and HOST in the settings; a sync fills
 * the ticket store, from which the secured objects are built. A command goes to the secured object
 * as one frame (a 4-byte big-endian length, then UTF-8 JSON {command, ticket, time, protocols[,
 * data]}) and comes back as one frame ({code[, data]} or {status} when the ticket is refused).
 */
public class BlueIDMobileDeviceImpl extends BlueIDMobileDevice implements DeviceInitializer {
    private static final Logger LOG = LoggerFactory.getLogger(BlueIDMobileDeviceImpl.class);
    /**
     * Every store is opened under this same name inside the store path, so all of them share one
     * folder.
     */
    private static final String STORE_NAME = "core";

    /**
     * The only flag value there is; both public executeCommand overloads pass it.
     */
    public enum CommandFlag {
        FlagNone
    }

    private final Context context;
    /**
     * One collector shared by the lock database, the access-control client, the token service, the
     * REST requests and every connector that reports metrics.
     */
    private final AndroidSdkMetrics metrics = new AndroidSdkMetrics();
    /**
     * Shared by the REST requests, the token service and the access-control client, and read in
     * execute for the preferred protocols that are sent to the secured object and used by the
     * connector's filter.
     */
    private final ConnectionContext connectionContext = new ConnectionContext();
    private final SettingsStore settings;
    private final TicketStore ticketStore;
    private final RevocationStore revocationStore;
    private final LockDatabase lockDatabase;
    private final AccessControlClient accessControlClient;
    private final ChannelProvider channelProvider;

    protected BlueIDMobileDeviceImpl(Context context, String storePath) {
        this.context = context;
        this.settings = new SettingsStore(storePath, STORE_NAME, null);
        this.ticketStore = new TicketStore(storePath, STORE_NAME, null);
        this.revocationStore = new RevocationStore(storePath, STORE_NAME, null);
        // The lock database is initialised here and gets this device and the shared metrics.
        this.lockDatabase = new LockDatabase(storePath, STORE_NAME, null, this, metrics).init();
        // The access-control client works on the same settings, ticket and revocation stores and
        // lock database that this class reads, so a sync it runs is seen by getSecuredObjects and
        // execute.
        this.accessControlClient = new AccessControlClient(settings, ticketStore, revocationStore,
                new MetricsStore(metrics, settings), lockDatabase,
                new TokenService(settings, connectionContext, metrics), connectionContext, metrics);
        this.channelProvider = new ChannelProvider(context);
    }

    /**
     * Package-private so that SdkForAndroid can tell whether a cached instance was built for the
     * current application context.
     */
    Context getContext() {
        return context;
    }

    /**
     * The builder keeps this instance as its DeviceInitializer, so builder.now() calls back
     * initialize(parameters) below.
     */
    @Override
    public InitParametersBuilder initialize() {
        return new InitParametersBuilder(this);
    }

    /**
     * With an invitation code, the access-control backend answers the API key and trust center to
     * register at; access control is then enabled.
     */
    @Override
    public String initialize(InitParametersBuilder parameters) throws RemoteException {
        try {
            String apiKey = parameters.getApiKey();
            String trustCenter = parameters.getTrustCenter();
            // In access mode the trust-center parameter carries the access-control backend's base
            // URL, and the real trust center comes from the invitation answer.
            if (parameters.isForAccess()) {
                String acUrl = trustCenter;
                JSONObject invitation = RestRequest.create(connectionContext, metrics)
                        .url(acUrl + "/" + SdkProperty.ACCESS_API_VERSION.get() + "/invitations")
                        .body(new JSONObject().put("code", parameters.getInvitationCode()).toString()
                                .getBytes(StandardCharsets.UTF_8), "application/json")
                        .execute();
                // A missing key makes getString throw JSONException, which is reported as
                // ConnectionIOException below.
                apiKey = invitation.getString("apiKey");
                trustCenter = invitation.getString("trustCenter");
                // The access-control settings are written only after registration succeeds, so a
                // failed registration leaves AC_ENABLED and AC_URL untouched.
                register(apiKey, trustCenter);
                settings.put("AC_URL", acUrl);
                settings.put("AC_ENABLED", Boolean.TRUE.toString());
                // Runs last, after the device id, secret, AC_URL and AC_ENABLED are all stored.
                accessControlClient.refreshDeviceInfo();
            } else {
                register(apiKey, trustCenter);
            }
            return getDeviceId();
        } catch (JSONException e) {
            throw new ConnectionIOException("invalid answer from the server", e);
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    /**
     * Posts the device description to the trust center and, on success, replaces the stored
     * identity with the answered id and secret.
     */
    private void register(String apiKey, String trustCenter) throws RemoteException, JSONException {
        // IllegalArgumentException is unchecked and is not caught by initialize, so it reaches the
        // caller as is.
        if (apiKey == null || trustCenter == null) {
            throw new IllegalArgumentException("API key and trust center are required");
        }
        JSONObject request = new JSONObject()
                .put("apiKey", apiKey)
                .put("sdkVersion", SdkInfo.VERSION)
                .put("model", SdkProperty.OS_INFO_MODEL.get())
                .put("os", SdkProperty.OS_INFO_RELEASE.get());
        JSONObject device = RestRequest.create(connectionContext, metrics)
                .url(HttpClient.buildHostUrl(trustCenter, settings) + "/mobiledevices")
                .body(request.toString().getBytes(StandardCharsets.UTF_8), "application/json")
                .execute();
        // Sessions and tickets of any earlier registration are dropped before the new identity is
        // stored, so no old ticket survives under the new device id.
        accessControlClient.resetSessions();
        ticketStore.delete();
        settings.put("HOST", trustCenter);
        settings.put("DEVICE_ID", device.getString("id"));
        settings.put("CLIENT_SECRET", device.getString("secret"));
        LOG.info("registered as " + device.getString("id"));
    }

    /**
     * Both the id and the secret must be present; synchronize and getInstanceInformation depend on
     * this test.
     */
    @Override
    public boolean isInitialized() {
        return settings.get("DEVICE_ID") != null && settings.get("CLIENT_SECRET") != null;
    }

    @Override
    public String getDeviceId() {
        return settings.get("DEVICE_ID");
    }

    public SettingsStore getSettings() {
        return settings;
    }

    public LockDatabase getLockDatabase() {
        return lockDatabase;
    }

    public AccessControlClient getAccessControlClient() {
        return accessControlClient;
    }

    public ChannelProvider getChannelProvider() {
        return channelProvider;
    }

    public void setNfcHandler(NFCHandler handler) {
        channelProvider.setNfcHandler(handler);
    }

    /**
     * A running onTouch manager of this device syncs itself, so that it reloads its secured objects.
     */
    @Override
    public void synchronize() {
        // Called before registration this throws IllegalStateException rather than trying a sync.
        if (!isInitialized()) {
            throw new IllegalStateException("the device is not initialized");
        }
        try {
            OnTouchManager manager = AbstractOnTouchManager.currentInstance();
            // Compared by identity: a manager that runs for another device instance, such as one
            // with another store path, does not take this sync.
            if (manager != null && manager.getDevice() == this) {
                manager.handleSessionUpdate(accessControlClient);
            } else {
                accessControlClient.sync();
            }
        } catch (IOException | JSONException e) {
            throw new SdkRuntimeException(e);
        }
    }

    @Override
    public Date getLastSynchronizationDate() {
        String lastSync = settings.get("LAST_SYNC_DATE");
        // The value is epoch milliseconds as text, so "1000" gives new Date(1000); no value gives
        // null, and a non-numeric value throws NumberFormatException.
        return lastSync != null ? new Date(Long.parseLong(lastSync)) : null;
    }

    @Override
    public void destroy() {
        // onTouch is stopped first, and only when it runs for this device, so that it no longer
        // acts on stores that are about to be deleted.
        if (isOnTouchStarted()) {
            stopOnTouch();
        }
        accessControlClient.resetSessions();
        settings.delete();
        ticketStore.delete();
        revocationStore.delete();
        lockDatabase.delete();
        // The shared device cache is cleared as well, so nothing synchronised remains in memory.
        DeviceCache.getInstance().clear();
    }

    public Map<String, String> getInstanceInformation() {
        // Insertion order is kept for display; values are null where nothing is stored yet, such
        // as the device id before registration.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("deviceId", getDeviceId());
        info.put("trustCenter", settings.get("HOST"));
        info.put("accessControl", settings.get("AC_ENABLED"));
        info.put("sdkVersion", SdkInfo.VERSION);
        Date lastSync = getLastSynchronizationDate();
        info.put("lastSynchronization", lastSync != null ? Long.toString(lastSync.getTime()) : null);
        return info;
    }

    @Override
    public List<SecuredObject> getSecuredObjects() {
        // Groups the tickets by secured object id while keeping ticket order; each ticket adds one
        // command.
        Map<String, SecuredObject> objects = new LinkedHashMap<>();
        for (JSONObject ticket : ticketStore.getTickets()) {
            try {
                String id = ticket.getString("securedObjectId");
                SecuredObject securedObject = objects.get(id);
                // The first ticket of an object fixes its name, local name and service UUID; later
                // tickets of the same id only add commands.
                if (securedObject == null) {
                    // With no name the id is used as the name; a badly formed serviceUuid makes
                    // UUID.fromString throw IllegalArgumentException, which skips this ticket.
                    securedObject = new SecuredObject(id, ticket.optString("name", id),
                            ticket.getString("localName"), UUID.fromString(ticket.getString("serviceUuid")));
                    objects.put(id, securedObject);
                }
                List<Channel> channels = new ArrayList<>();
                JSONArray channelIds = ticket.getJSONArray("channels");
                for (int i = 0; i < channelIds.length(); i++) {
                    Channel channel = channelProvider.getChannel(channelIds.getString(i));
                    // Channel ids the provider does not know come back as null and are left out,
                    // so a command may end up with no channels.
                    if (channel != null) {
                        channels.add(channel);
                    }
                }
                // A second ticket for the same command replaces the channel list of the first.
                securedObject.addCommand(new Command(ticket.getString("command")), channels);
            } catch (JSONException | IllegalArgumentException e) {
                LOG.error("skipping unreadable ticket " + ticket.optString("id"), e);
            }
        }
        // A new unmodifiable list is built on every call, so callers never see later ticket
        // changes through it.
        return Collections.unmodifiableList(new ArrayList<>(objects.values()));
    }

    @Override
    public SecuredObject getSecuredObjectById(String id) {
        // Rebuilds every secured object from the tickets and searches them in order; it returns
        // null when no id matches, including a null id.
        for (SecuredObject securedObject : getSecuredObjects()) {
            if (securedObject.getId().equals(id)) {
                return securedObject;
            }
        }
        return null;
    }

    public AccessMobile getAccessMobile() {
        String info = settings.get("AC_MD_INFO");
        // Null when no access device info is stored or when it cannot be parsed.
        if (info == null) {
            return null;
        }
        try {
            return new MobileAccess(info);
        } catch (JSONException e) {
            LOG.error("invalid access device info", e);
            return null;
        }
    }

    public AccessLock getAccessLock(String securedObjectId) {
        return lockDatabase.getLockById(securedObjectId);
    }

    public AccessLock getAccessLock(SecuredObject securedObject) {
        return lockDatabase.getLock(securedObject);
    }

    public List<AccessLock> getAccessLocks() {
        return lockDatabase.getLocks();
    }

    public void startOnTouch(Class<? extends AccessOnTouchCallback> callback, OnTouchConfiguration configuration)
            throws MissingOnTouchRequirementException {
        // The manager is bound to this device before it starts, which is what isOnTouchStarted and
        // synchronize test.
        AbstractOnTouchManager manager = AbstractOnTouchManager.getInstance(context);
        manager.initialize(this, callback, configuration);
        manager.start();
    }

    public void stopOnTouch() {
        // Stops whichever manager is current, without checking which device it belongs to.
        OnTouchManager manager = AbstractOnTouchManager.currentInstance();
        if (manager != null) {
            manager.stop();
        }
    }

    public boolean isOnTouchStarted() {
        OnTouchManager manager = AbstractOnTouchManager.currentInstance();
        // True only when the current manager belongs to this device and reports itself ready.
        return manager != null && manager.getDevice() == this && manager.isOnTouchReady();
    }

    public OnTouchConfiguration.OnTouchChannel getOnTouchChannelType() {
        return AbstractOnTouchManager.getInstance(context).getChannel();
    }

    /**
     * True when a ticket allows the command on the channel now.
     */
    public boolean canExecute(SecuredObject securedObject, Channel channel, Command command) {
        JSONObject ticket = ticketStore.find(securedObject.getId(), command.getId());
        long now = System.currentTimeMillis();
        // optLong gives 0 for a missing field, so a missing validFrom sets no lower bound and a
        // missing validTo fails every check; with validFrom 1000 and validTo 2000, a time of 1500
        // is allowed and 2500 is not, and both bounds count as valid.
        return ticket != null && securedObject.getChannelForCommand(channel.getId(), command) != null
                && now >= ticket.optLong("validFrom") && now <= ticket.optLong("validTo");
    }

    @Override
    public CommandExecutionResponse executeCommand(SecuredObject securedObject, Channel channel, Command command)
            throws AuthorizationException, RemoteException, SecuredObjectCommandException {
        // A null data argument leaves the "data" field out of the request.
        return execute(securedObject, channel, command, null, CommandFlag.FlagNone, false);
    }

    @Override
    public CommandExecutionResponse executeCommand(SecuredObject securedObject, Channel channel, Command command,
            byte[] data) throws AuthorizationException, RemoteException, SecuredObjectCommandException {
        return execute(securedObject, channel, command, data, CommandFlag.FlagNone, false);
    }

    /**
     * The ticket's validity window is checked against this device's clock before connecting; the
     * secured object checks it again against its own clock.
     */
    public CommandExecutionResponse execute(SecuredObject securedObject, Channel channel, Command command, byte[] data,
            CommandFlag flag, boolean onTouch) throws AuthorizationException, RemoteException,
            SecuredObjectCommandException {
        JSONObject ticket = ticketStore.find(securedObject.getId(), command.getId());
        // A missing ticket or a channel not allowed for the command is a caller error and is
        // thrown unchecked, before any connection is made.
        if (ticket == null || securedObject.getChannelForCommand(channel.getId(), command) == null) {
            throw new IllegalArgumentException("no ticket for '" + command.getId() + "' on channel '"
                    + channel.getId() + "' of " + securedObject.getId());
        }
        long now = System.currentTimeMillis();
        // Ends are inclusive, as in canExecute: a time equal to validFrom or validTo passes both
        // checks.
        if (now < ticket.optLong("validFrom")) {
            throw new AuthorizationException(net.solmedex.sdk.api.response.AuthorizationStatus.TICKET_NOT_VALID_YET);
        }
        if (now > ticket.optLong("validTo")) {
            throw new AuthorizationException(net.solmedex.sdk.api.response.AuthorizationStatus.TICKET_NOT_VALID_ANYMORE);
        }

        // The connector is prepared fully, with metrics, touch state and protocol filter, before
        // openConnection is called.
        ConnectionProvider connector = channelProvider.createConnector(channel, securedObject);
        if (connector instanceof MetricsReporter) {
            ((MetricsReporter) connector).reportMetrics(metrics);
        }
        // The touch flag tells the connector whether this command comes from an onTouch event.
        if (connector instanceof TouchListener) {
            ((TouchListener) connector).onTouchEvent(AbstractOnTouchManager.getInstance(context));
            ((TouchListener) connector).setTouchEnabled(onTouch);
        }
        connector.setFilter(new ProtocolPreferenceFilter(connectionContext));

        StreamConnection connection;
        try {
            connection = connector.openConnection();
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new ConnectionIOException("connection to " + securedObject.getId() + " failed", e);
        }
        try {
            OutputStream out = connection.openOutputStream();
            InputStream in = connection.openInputStream();
            JSONArray protocols = new JSONArray();
            // Protocol names are listed in the context's order of preference.
            for (Protocol protocol : connectionContext.getPreferredProtocols()) {
                protocols.put(protocol.getName());
            }
            JSONObject request = new JSONObject()
                    .put("command", command.getId())
                    .put("ticket", ticket.getString("token"))
                    .put("time", System.currentTimeMillis())
                    .put("protocols", protocols);
            if (data != null) {
                request.put("data", Base64Codec.encodeToString(data));
            }
            // The length prefix counts UTF-8 bytes, not characters, so a 300-byte request goes out
            // as 00 00 01 2C followed by the 300 bytes.
            byte[] frame = request.toString().getBytes(StandardCharsets.UTF_8);
            IoUtils.writeInt(out, frame.length);
            out.write(frame);
            out.flush();

            // The answer is read in the same framing: four length bytes, then exactly that many
            // bytes of JSON.
            int length = IoUtils.readInt(in);
            JSONObject answer = new JSONObject(new String(IoUtils.readFully(in, length), StandardCharsets.UTF_8));
            // An unknown status name makes valueOf throw IllegalArgumentException, which ends as
            // ConnectionIOException below, not as AuthorizationException.
            if (answer.has("status")) {
                throw new AuthorizationException(
                        net.solmedex.sdk.api.response.AuthorizationStatus.valueOf(answer.getString("status")));
            }
            // A missing "code" throws JSONException and also ends as ConnectionIOException.
            CommandResponse response = new CommandResponse();
            response.setResponseCode(answer.getInt("code"));
            // The timestamp is this device's clock when the answer arrived.
            response.setTimestamp(System.currentTimeMillis());
            if (answer.has("data")) {
                response.setRawData(Base64Codec.decodeString(answer.getString("data")));
            }
            return response;
        } catch (JSONException | IllegalArgumentException e) {
            throw new ConnectionIOException("invalid answer from " + securedObject.getId(), e);
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new ConnectionIOException("connection to " + securedObject.getId() + " failed", e);
        } finally {
            // Runs on every path, including a refused ticket, so each command uses exactly one
            // connection.
            connection.close();
        }
    }
}
