/*
 * Declares opening a StreamConnection, which may throw IOException, plus setters for a timeout and
 * a ConnectionFilter.
 */
package net.solmedex;

import java.io.IOException;

import net.solmedex.sdk.conn.channels.ConnectionFilter;

public interface ConnectionProvider {

    StreamConnection openConnection() throws IOException;

    void setTimeout(long timeout);

    void setFilter(ConnectionFilter connectionFilter);
}
