package net.solmedex;

import java.util.ArrayList;
import java.util.List;

import net.solmedex.sdk.conn.protocols.Protocol;

/**
 * Settings shared by the SDK's connections: the preferred command protocols and the HTTP timeout.
 */
public class ConnectionContext {
    private final List<Protocol> preferredProtocols = new ArrayList<>();

    public ConnectionContext() {
        preferredProtocols.add(Protocol.MICRO_1_0);
    }

    public synchronized List<Protocol> getPreferredProtocols() {
        return new ArrayList<>(preferredProtocols);
    }

    public synchronized void addPreferredProtocol(Protocol protocol) {
        preferredProtocols.add(protocol);
    }

    /**
     * Milliseconds, from SdkProperty SYNC_TIMEOUT (default 30000).
     */
    public int getTimeout() {
        try {
            return Integer.parseInt(SdkProperty.SYNC_TIMEOUT.getWithDefault("30000"));
        } catch (NumberFormatException e) {
            return 30000;
        }
    }
}
