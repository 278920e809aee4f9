package ble;

import scan.Scanner;

/**
 * What BleAdvertisingFormatBuilder builds: the scanner of the lock advertisements.
 */
public class BleAdvertisingFormat {
    private final Scanner scanner;

    BleAdvertisingFormat(Scanner scanner) {
        this.scanner = scanner;
    }

    public BleAdvertisingParser getAdvertisingParser() {
        return new BleAdvertisingParser(scanner.createParser());
    }
}
