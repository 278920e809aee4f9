/*
 * Holds the outcome of a lock command: an overall result code, optional response data, per-user
 * results, the lock time and the server time. The constructor also reduces an optional LockState
 * to two values, the bound flag and the battery warning level, both of which stay null when no
 * state is given. All fields are final and exposed only through getters. The nested
 * UserCommandResult carries one user's code and data and is Serializable, although the outer class
 * is not.
 */
package com.zallevo.mobile.model;

import app.model.LockState;

import app.log.CommandLogParams;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.dalsalix.mc.model.ServerClockTime;

public class CommandResult {

    public CommandResult(Date lockTime, ServerClockTime serverTime, CommandResultCode commandResultCode, Object responseData,
                         List<UserCommandResult> userCommandResults, LockState lockState) {
        this.commandResultCode = commandResultCode;
        this.responseData = responseData;
        this.userCommandResults = userCommandResults;

        this.lockTime = lockTime;
        this.serverTime = serverTime;
        // Only the two derived values are stored; the LockState object itself is not kept after
        // construction.
        this.isBound = (lockState == null) ? null : lockState.isBound();

        if (lockState != null) {
            // Extraction is delegated to CommandLogParams, and the null guard means the helper is
            // only called with a real state.
            this.batteryWarnLevel = CommandLogParams.extractBatteryWarnLevel(lockState);
        } else {
            this.batteryWarnLevel = null;
        }
    }

    private final CommandResultCode commandResultCode;
    private final Date lockTime;
    private final ServerClockTime serverTime;
    /**
     * The list is stored and returned as the same reference, so changes made by the caller are
     * visible through getUserCommandResults.
     */
    private final List<UserCommandResult> userCommandResults;
    private final Object responseData;
    private final Boolean isBound;
    private final Integer batteryWarnLevel;

    public Integer getBatteryWarnLevel() {
        return batteryWarnLevel;
    }

    public CommandResultCode getCommandResultCode() {
        return commandResultCode;
    }

    public Date getLockTime() {

        return lockTime;
    }

    public Object getResponseData() {
        return responseData;
    }

    public ServerClockTime getServerTime() {
        return serverTime;
    }

    public List<UserCommandResult> getUserCommandResults() {
        return userCommandResults;
    }

    /**
     * @return whether the lock is bound, or {@code null} if no lock state was given.
     */

    public Boolean isBound() {
        return isBound;
    }

    /**
     * Overall outcome of the command, a separate type from UserCommandResultCode even where the
     * constant names match.
     */
    public enum CommandResultCode {
        Ok,
        WrongLockMode,
        LockVersionTooOld,
        LockVersionTooYoung,
        LockNotFullyAssembled,
        ServerCommunicationError,
        LockDateTimeInvalid,
        TemporarilyUnauthorized,
        Unauthorized_NotYetValid,
        Unauthorized,
        LockCommunicationError,
        UnknownTagType,

        UserSpecificError, // another user specific error occurred

        TechnicalError // another technical error occurred
    }

    /**
     * The fixed serialVersionUID keeps serialized instances compatible; serialization still fails
     * at runtime if responseData holds a non-serializable object.
     */
    public static class UserCommandResult implements Serializable {
        private static final long serialVersionUID = 2299993261077959965L;

        public UserCommandResult(String userId, UserCommandResultCode userCommandResultCode,
                                 Object responseData) {
            this.userId = userId;
            this.userCommandResultCode = userCommandResultCode;
            this.responseData = responseData;
        }

        public Object getResponseData() {
            return this.responseData;
        }

        public UserCommandResultCode getUserCommandResultCode() {
            return this.userCommandResultCode;
        }

        public String getUserId() {
            return this.userId;
        }

        private final String userId;
        private final UserCommandResultCode userCommandResultCode;
        private final Object responseData;

        /**
         * Outcome for one user. Names such as Ok and Unauthorized also appear in
         * CommandResultCode, but the two enums are distinct types, so their values must be mapped
         * rather than compared.
         */
        public enum UserCommandResultCode {
            Ok,
            AsyncResponse,
            Unauthorized,
            ServerCommunicationError,
            LockCommunicationError,
            BindingError,
            UnauthorizedAtThisTime,
            TemporarilyUnauthorized,
            LockNotFullyAssembled,
            TechnicalError,
            ReauthenticationRequired,
            LockDateTimeInvalid
        }
    }
}
