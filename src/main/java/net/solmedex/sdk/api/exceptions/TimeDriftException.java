/*
 * A RemoteException that carries the server time and the clock drift in minutes, along with a
 * user-facing message built from that drift.
 */
package net.solmedex.sdk.api.exceptions;

import java.util.Date;

public class TimeDriftException extends RemoteException {

    private Date serverTime;
    private int timeDriftInMinutes;

    public TimeDriftException(Date serverTime, int timeDriftInMinutes) {
        // With a drift of 15, the message reads "time drift = 15 minutes."; the Date is kept by
        // reference.
        super("time drift to server time too large! time drift = "
                + timeDriftInMinutes + " minutes. "
                + "Please adjust your smartphone clock and try again!");
        this.serverTime = serverTime;
        this.timeDriftInMinutes = timeDriftInMinutes;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public int getTimeDriftInMinutes() {
        return timeDriftInMinutes;
    }
}
