package net.dalsalix.mc.manager;

import java.io.IOException;

/**
 *  Exception used when communication with the server fails.
 */

public class ServerCommunicationException extends IOException {
    public ServerCommunicationException() {
        super();
    }

    /**
     * AbstractRestHandler wraps failed asynchronous request execution in this type.
     */
    public ServerCommunicationException(Throwable t) {
        super(t);
    }
}
