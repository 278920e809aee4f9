package locks;

import java.util.Collections;

import ble.UuidUtils;

import config.ServiceProvider;
import config.ServiceSpec;

/**
 * The lock's GATT service: the lock service UUID, with the short codes 0003 (TX, written) and
 * 0002 (RX, notifying) for its characteristics.
 */
public class BleSettings implements ServiceProvider {

    private final ServiceSpec serviceSpec;

    public BleSettings(String serviceUuid) {
        this.serviceSpec = new ServiceSpec(serviceUuid,
                UuidUtils.withShortCode(serviceUuid, UuidUtils.toHexShort(3)),
                UuidUtils.withShortCode(serviceUuid, UuidUtils.toHexShort(2)));
    }

    @Override
    public Iterable<ServiceSpec> getServiceSpecs() {
        return Collections.singletonList(serviceSpec);
    }
}
