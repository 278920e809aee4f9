/*
 * Contract for setting up a device from a builder of init parameters; returns a string and can
 * throw RemoteException.
 */
package net.solmedex.sdk.internal;

import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.exceptions.RemoteException;

public interface DeviceInitializer {
    public String initialize(BlueIDMobileDevice.InitParametersBuilder parameters) throws RemoteException;
}
