package config;

/**
 * One GATT service a lock may offer: the service UUID and its TX (written) and RX (notifying)
 * characteristics. The scan filters list the same three UUIDs, so scan filters and connection
 * specs are this one class.
 */
public class ServiceSpec {
    private final String serviceUuid;
    private final String txCharacteristicUuid;
    private final String rxCharacteristicUuid;

    public ServiceSpec(String serviceUuid, String txCharacteristicUuid, String rxCharacteristicUuid) {
        this.serviceUuid = serviceUuid;
        this.txCharacteristicUuid = txCharacteristicUuid;
        this.rxCharacteristicUuid = rxCharacteristicUuid;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public String getTxCharacteristicUuid() {
        return txCharacteristicUuid;
    }

    public String getRxCharacteristicUuid() {
        return rxCharacteristicUuid;
    }
}
