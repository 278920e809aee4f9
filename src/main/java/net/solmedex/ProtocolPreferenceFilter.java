/*
 * A connection filter that logs the session's preferred protocols. If MICRO_1_0 is among them but
 * MICRO_IGNORE_RANGE_1_0 is not, it adds the latter to the session, then passes the streams and
 * params on down the chain.
 */
package net.solmedex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import net.solmedex.sdk.conn.channels.ConnectionFilter;
import net.solmedex.sdk.conn.channels.ConnectionFilterChain;
import net.solmedex.sdk.conn.protocols.Protocol;

public class ProtocolPreferenceFilter implements ConnectionFilter {

    private final static Logger logger = LoggerFactory.getLogger(ProtocolPreferenceFilter.class);

    private ConnectionContext session;

    public ProtocolPreferenceFilter(ConnectionContext session) {
        this.session = session;
    }

    @Override
    public void doFilter(InputStream inputStream, OutputStream outputStream, Map<String, Object> params, ConnectionFilterChain chain) throws IOException {

        List<Protocol> protocols = session.getPreferredProtocols();
        for (Protocol protocol : protocols) {
            logger.debug("preferring protocol " + protocol.getName());
        }

        // when MICRO_1_0 is preferred, also prefer MICRO_IGNORE_RANGE_1_0
        if (protocols.contains(Protocol.MICRO_1_0) && !protocols.contains(Protocol.MICRO_IGNORE_RANGE_1_0)) {
            session.addPreferredProtocol(Protocol.MICRO_IGNORE_RANGE_1_0);
        }

        // This call is unconditional, so the preference change is already in place when later
        // filters run; leaving it out would stop the chain at this filter.
        chain.doFilter(inputStream, outputStream, params);
    }
}
