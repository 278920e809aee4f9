/*
 * Pairs a lock's public LockState with the server clock time at which it was queried; both values
 * are set once in the constructor and exposed read-only.
 */
package com.zallevo.mobile.model;

import app.model.LockState;

import net.dalsalix.mc.model.ServerClockTime;

public class PublicStateInfo {

    private final LockState publicState;
    private final ServerClockTime queriedAt;

    public PublicStateInfo(LockState publicState, ServerClockTime queriedAt)
    {
        super();

        this.publicState = publicState;
        this.queriedAt = queriedAt;
    }

    public LockState getPublicState() {
        return this.publicState;
    }

    public ServerClockTime getQueriedAt() {
        return this.queriedAt;
    }
}
