package net.solmedex.sdk.conn.channels;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface ConnectionFilterChain {
    void doFilter(InputStream in, OutputStream out, Map<String, Object> attributes) throws IOException;

    /**
     * Ends the chain here: these streams become the connection's streams.
     */
    void abort(InputStream in, OutputStream out, Map<String, Object> attributes);
}
