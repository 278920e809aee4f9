package lock;

import app.model.LockState;

import net.dalsalix.mc.model.ServerClockTime;

/**
 * What is known about a connected lock: its state as it reported it on connecting, the server
 * time then, whether it takes control events and whether one is pending, and its push context.
 */
public class LockContext {

    /** The token the lock's push records are addressed with; null when the lock has none. */
    public static class PushContext {

        private final byte[] pushToken;

        public PushContext(byte[] pushToken) {
            this.pushToken = pushToken;
        }

        public byte[] getPushToken() {
            return pushToken;
        }
    }

    private final LockState lockState;
    private final ServerClockTime serverTime;
    private final boolean controlEventEnabled;
    private final boolean controlEventPending;
    private final PushContext pushContext;

    public LockContext(LockState lockState, ServerClockTime serverTime, boolean controlEventEnabled,
                       boolean controlEventPending, PushContext pushContext) {
        this.lockState = lockState;
        this.serverTime = serverTime;
        this.controlEventEnabled = controlEventEnabled;
        this.controlEventPending = controlEventPending;
        this.pushContext = pushContext;
    }

    public LockState getLockState() {
        return lockState;
    }

    public ServerClockTime getServerTime() {
        return serverTime;
    }

    public boolean isControlEventEnabled() {
        return controlEventEnabled;
    }

    public boolean isControlEventPending() {
        return controlEventPending;
    }

    public PushContext getPushContext() {
        return pushContext;
    }
}
