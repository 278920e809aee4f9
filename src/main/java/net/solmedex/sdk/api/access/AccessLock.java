package net.solmedex.sdk.api.access;

import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.exceptions.LockNotAssociatedException;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.api.exceptions.SecuredObjectCommandException;

/**
 * This is an interface that provides access to lock-specific information and functions.
 */
public interface AccessLock extends AccessDevice {

    /**
     * @return the secured object of this lock
     */
    SecuredObject getSecuredObject();

    /**
     * This executes a command on the lock if that command is located on secured object returned
     * with this lock
     *
     * @return the response of the command
     * @throws SecuredObjectCommandException
     */
    CommandExecutionResponse executeCommand() throws AuthorizationException,
            LockNotAssociatedException, RemoteException, SecuredObjectCommandException;

    /**
     * This executes a command on the lock if that command is located on secured object returned
     * with this lock
     *
     * @param command the command to execute
     * @return the response of the command
     * @throws SecuredObjectCommandException
     */
    CommandExecutionResponse executeCommand(String command) throws AuthorizationException,
            LockNotAssociatedException, RemoteException, SecuredObjectCommandException;

    /**
     * This executes a command on the lock if that command is located on secured object returned
     * with this lock
     *
     * @param command the command to execute
     * @param extraData any additional data to pass to the command
     * @return status from the command
     * @throws SecuredObjectCommandException
     */
    CommandExecutionResponse executeCommand(String command, byte[] extraData)
            throws AuthorizationException, LockNotAssociatedException, RemoteException,
            SecuredObjectCommandException;
}
