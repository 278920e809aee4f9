/*
 * Wraps each connection that a subclass's createConnection makes in a FilteredConnection carrying
 * the filter that was last set.
 */
package net.solmedex;

import java.io.IOException;
import java.util.Collections;

import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.DeviceNotFoundException;
import net.solmedex.sdk.conn.channels.ConnectionFilter;

/**
 * Opens a raw connection and runs it through the connection filter.
 */
public abstract class AbstractConnector implements ConnectionProvider {
    /**
     * It is read on each openConnection, so a new filter affects only connections opened after it
     * is set.
     */
    private ConnectionFilter filter;

    protected abstract StreamConnection createConnection() throws ConnectException, DeviceNotFoundException;

    @Override
    public StreamConnection openConnection() throws IOException {
        StreamConnection connection = createConnection();
        // The filter list is built on every call; a null filter gives an empty list rather than a
        // list holding null.
        return new FilteredConnection(connection,
                filter != null ? Collections.singletonList(filter) : Collections.<ConnectionFilter>emptyList());
    }

    @Override
    public void setFilter(ConnectionFilter connectionFilter) {
        this.filter = connectionFilter;
    }
}
