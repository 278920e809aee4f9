/*
 * Connection filter that marks its CommandResponse as parsed, then passes the streams and
 * parameters unchanged to the rest of the chain.
 */
package net.solmedex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import net.solmedex.sdk.conn.channels.ConnectionFilter;
import net.solmedex.sdk.conn.channels.ConnectionFilterChain;

public class DelegatingConnectionFilter implements ConnectionFilter {

    private CommandResponse delegate;

    public DelegatingConnectionFilter(CommandResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    public void doFilter(InputStream is, OutputStream os, Map<String, Object> connectionParameters, ConnectionFilterChain filterChain) throws IOException {

        // The flag is already true by the time later filters in the chain run.
        delegate.setParsed(true);

        filterChain.doFilter(is, os, connectionParameters);
    }

}
