/*
 * Builds an AccessMobile from a BlueIDAccess init-parameters builder, and may fail with
 * RemoteException.
 */
package net.solmedex;

import net.solmedex.sdk.api.BlueIDAccess;
import net.solmedex.sdk.api.access.AccessMobile;
import net.solmedex.sdk.api.exceptions.RemoteException;

public interface AccessMobileFactory {
    AccessMobile createAccess(BlueIDAccess.InitParametersBuilder builder) throws RemoteException;
}
