package net.solmedex.sdk.conn.channels;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * One step of a connection's filter chain; it may wrap the streams before passing them on.
 */
public interface ConnectionFilter {
    void doFilter(InputStream in, OutputStream out, Map<String, Object> attributes, ConnectionFilterChain chain)
            throws IOException;
}
