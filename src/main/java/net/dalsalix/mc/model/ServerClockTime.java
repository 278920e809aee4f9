package net.dalsalix.mc.model;

import java.util.Date;

/**
 * A moment on the server's clock as best known here: the local time corrected by the last offset
 * learned from the server.
 */
public class ServerClockTime {

    private final Date bestTime;

    public ServerClockTime(Date bestTime) {
        this.bestTime = bestTime;
    }

    public Date getBestTime() {
        return bestTime;
    }
}
