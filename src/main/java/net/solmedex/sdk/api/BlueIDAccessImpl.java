/*
 * Exposes a mobile device through the access API by forwarding queries and commands to one wrapped
 * BlueIDMobileDeviceImpl, so all state lives in that device rather than here. Setup starts with
 * initialize(), which hands back a parameters builder bound to this object; createAccess then runs
 * the device's access initialization with the builder's invitation code and backend and returns
 * the device's access mobile. onTouch() supplies a control object that also forwards to the same
 * device.
 */
package net.solmedex.sdk.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.solmedex.AccessMobileFactory;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.access.AccessMobile;
import net.solmedex.sdk.api.access.AccessOnTouchCallback;
import net.solmedex.sdk.api.access.OnTouchControl;
import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;

/**
 * {@link BlueIDAccess} implementation that delegates to a {@link BlueIDMobileDeviceImpl}.
 */
public class BlueIDAccessImpl extends BlueIDAccess implements AccessMobileFactory {


    /**
     * Assigned once by the package-private constructor and shared by this object and every
     * OnTouchControl it creates.
     */
    private BlueIDMobileDeviceImpl device;

    BlueIDAccessImpl(BlueIDMobileDeviceImpl device) {
        this.device = device;
    }

    public BlueIDMobileDeviceImpl getDevice() {
        return device;
    }

    @Override
    public AccessMobile createAccess(InitParametersBuilder init) throws RemoteException{
        // The chain sets access mode, invitation code and backend from the builder, and nothing
        // runs until now(); any RemoteException raised on the way propagates and no mobile is
        // returned.
        device.initialize()
                .forAccess()
                .withInvitationCode(init.acInvitationCode)
                .onTrustCenter(init.acBackend)
                .now();
        // The mobile is read only after now() returns, so it is the one produced by this
        // initialization.
        return device.getAccessMobile();
    }

    @Override
    public void destroy() {
        device.destroy();
    }

    @Override
    public Map<String, String> getInstanceInformation() {
        return device.getInstanceInformation();
    }

    @Override
    public Date getLastSynchronizationDate() {
        return device.getLastSynchronizationDate();
    }

    @Override
    public AccessLock getLockBySecuredObjectId(String securedObjectId) {
        return device.getAccessLock(securedObjectId);
    }

    @Override
    public List<AccessLock> getLocks() {
        return device.getAccessLocks();
    }

    @Override
    public AccessMobile getMobile() {
        return device.getAccessMobile();
    }

    @Override
    public InitParametersBuilder initialize() {
        // The builder is given this object, not the device.
        return new InitParametersBuilder(this);
    }

    @Override
    public boolean isInitialized() {
        return device.isInitialized();
    }

    @Override
    public OnTouchControl onTouch() {
        // Each call builds a new anonymous control with no fields of its own, so separate
        // instances all act on the same device.
        return new OnTouchControl() {

            @Override
            public OnTouchConfiguration.OnTouchChannel getChannelType() {
                return device.getOnTouchChannelType();
            }

            @Override
            public boolean isStarted() {
                return device.isOnTouchStarted();
            }

            @Override
            public void start(Class<? extends AccessOnTouchCallback> callback) throws MissingOnTouchRequirementException {
                // Default configuration turns on on-touch execution and both kinds of device
                // scanning; callers needing other settings use the two-argument start.
                OnTouchConfiguration conf = new OnTouchConfiguration.Builder()
                        .setOnTouchExecution(true)
                        .setScanForBlueIDDevicesEnabled(true)
                        .setScanForBlueIDonTouchDevicesEnabled(true)
                        .build();
                device.startOnTouch(callback, conf);
            }

            @Override
            public void start(Class<? extends AccessOnTouchCallback> callback, OnTouchConfiguration configuration)
                    throws MissingOnTouchRequirementException {
                device.startOnTouch(callback, configuration);
            }

            @Override
            public void stop() {
                device.stopOnTouch();
            }
        };
    }

    @Override
    public void synchronize() {
        device.synchronize();
    }

}
