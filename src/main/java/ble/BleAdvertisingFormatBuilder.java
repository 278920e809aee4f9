package ble;

import java.util.ArrayList;
import java.util.List;

import scan.Scanner;

/**
 * Builds the advertisement format of the locks: one 128-bit service UUID format per added UUID,
 * and the 16-bit service data format (0xFD5E) of any manufacturer id.
 */
public class BleAdvertisingFormatBuilder {
    private final List<Scanner> scanners = new ArrayList<>();

    public BleAdvertisingFormatBuilder addServiceUuid(String serviceUuid) {
        scanners.add(new ServiceUuidFilter(serviceUuid));
        return this;
    }

    public BleAdvertisingFormat build() {
        List<Scanner> all = new ArrayList<>(scanners);
        all.add(new ManufacturerIdFilter((Integer) null));
        return new BleAdvertisingFormat(new CompositeBleScanner(all));
    }
}
