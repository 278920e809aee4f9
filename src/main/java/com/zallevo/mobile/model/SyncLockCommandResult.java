package com.zallevo.mobile.model;

import net.dalsalix.mc.model.ValidityError;

/**
 * The outcome of a lock synchronisation through the trust service.
 */
public class SyncLockCommandResult {

    private final ValidityError error;

    public SyncLockCommandResult(ValidityError error) {
        this.error = error;
    }

    public ValidityError getError() {
        return error;
    }
}
