package core;

import app.model.LockState;

import clock.ServerClock;

import lock.LockContext;

/**
 * Makes the context of each lock connection: the lock's state with the server time of the
 * moment it was read.
 */
public class ConnectionFactory {

    private final ServerClock serverClock;

    public ConnectionFactory(ServerClock serverClock) {
        this.serverClock = serverClock;
    }

    /** Control events need protocol version 8; the lock reports no pending event nor push token. */
    public LockContext createContext(LockState lockState) {
        return new LockContext(lockState, serverClock.now(), lockState.getProtocolVersion() >= 8, false,
                new LockContext.PushContext(null));
    }
}
