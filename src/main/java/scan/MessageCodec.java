package scan;

import ble.ServiceUuidFilter;

/**
 * Builds the scanner for a lock service id. Version 1 is the format of a 128-bit service UUID
 * with the lock id in manufacturer-specific service data.
 */
public class MessageCodec {
    private String serviceId;
    private int version;

    public MessageCodec setServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public MessageCodec setVersion(int version) {
        this.version = version;
        return this;
    }

    public Scanner build() {
        if (version != 1) {
            throw new IllegalArgumentException("Unsupported advertising format version " + version);
        }
        return new ServiceUuidFilter(serviceId);
    }
}
