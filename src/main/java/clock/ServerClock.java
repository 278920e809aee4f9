package clock;

import java.util.Date;

import core.Clock;

import net.dalsalix.mc.model.ServerClockTime;

/**
 * The trust service's clock as known here: the local clock plus the offset learned from the last
 * server time seen.
 */
public class ServerClock {

    private final Clock localClock;
    private volatile long offsetMillis;

    public ServerClock(Clock localClock) {
        this.localClock = localClock;
    }

    /** Learns the offset from a server time just received. */
    public void sync(Date serverNow) {
        offsetMillis = serverNow.getTime() - localClock.getTime().getTime();
    }

    public ServerClockTime now() {
        return new ServerClockTime(new Date(localClock.getTime().getTime() + offsetMillis));
    }
}
