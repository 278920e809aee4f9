package net.solmedex.sdk.api;

import java.util.Date;
import java.util.List;

import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.api.exceptions.SecuredObjectCommandException;
import net.solmedex.sdk.internal.DeviceInitializer;

/**
 * This mobile device: registered at a trust center, it holds tickets for secured objects and sends
 * their commands over a channel.
 */
public abstract class BlueIDMobileDevice {

    public abstract InitParametersBuilder initialize();

    public abstract boolean isInitialized();

    public abstract String getDeviceId();

    /**
     * Fetches the tickets (and, with access control, the locks). Failures are thrown unchecked.
     */
    public abstract void synchronize();

    public abstract Date getLastSynchronizationDate();

    /**
     * Forgets the registration and everything synchronised.
     */
    public abstract void destroy();

    public abstract List<SecuredObject> getSecuredObjects();

    public abstract SecuredObject getSecuredObjectById(String id);

    public abstract CommandExecutionResponse executeCommand(SecuredObject securedObject, Channel channel, Command command)
            throws AuthorizationException, RemoteException, SecuredObjectCommandException;

    public abstract CommandExecutionResponse executeCommand(SecuredObject securedObject, Channel channel, Command command,
            byte[] data) throws AuthorizationException, RemoteException, SecuredObjectCommandException;

    /**
     * Registration with an API key at a trust center, or, after forAccess(), with an invitation code at
     * an access-control backend. now() returns the device id.
     */
    public static class InitParametersBuilder {
        private final DeviceInitializer initializer;
        private String apiKey;
        private String trustCenter;
        private String invitationCode;
        private boolean access;

        public InitParametersBuilder(DeviceInitializer initializer) {
            this.initializer = initializer;
        }

        public InitParametersBuilder withApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public InitParametersBuilder onTrustCenter(String host) {
            this.trustCenter = host;
            return this;
        }

        public InitParametersBuilder forAccess() {
            this.access = true;
            return this;
        }

        public InitParametersBuilder withInvitationCode(String code) {
            this.invitationCode = code;
            return this;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getTrustCenter() {
            return trustCenter;
        }

        public String getInvitationCode() {
            return invitationCode;
        }

        public boolean isForAccess() {
            return access;
        }

        public String now() throws RemoteException {
            return initializer.initialize(this);
        }
    }
}
